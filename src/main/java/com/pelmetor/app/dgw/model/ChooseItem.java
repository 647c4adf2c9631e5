/*
 * Plain mutable holder with a getter per field and a setter for every field except bigImgUrl. No
 * method checks or converts a value, so each getter returns exactly what was last set, or the
 * field's default.
 */
package com.pelmetor.app.dgw.model;

import java.io.Serializable;

/**
 * General row/option model: server lists fill id and name; the other fields are set by the
 * screens that build rows from it. tag must hold something serializable when the item goes into
 * a Bundle.
 */
public class ChooseItem implements Serializable {

    /**
     * All string fields start as null, so code that shows them must expect null when the source
     * left one out.
     */
    private String id, name, title, text, time, imageurl, bigImgUrl;
    /**
     * Unset ints read 0, which can't be told apart from a real 0. An item whose position was never
     * set therefore counts as a salary option (0) under getPosition's convention.
     */
    private int type, color, drawable, chooesDrawable, position;
    /**
     * Selection flag, false until setIsCheck(true) is called.
     */
    private boolean check;
    /**
     * Held as Object so any payload fits. It is written out with the item, so a non-serializable
     * value makes serializing the item throw NotSerializableException.
     */
    private Object tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getChooesDrawable() {
        return chooesDrawable;
    }

    public void setChooesDrawable(int chooesDrawable) {
        this.chooesDrawable = chooesDrawable;
    }

    /**
     * 1 = welfare option, 0 = salary option in the home filter.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isCheck() {
        return check;
    }

    public void setIsCheck(boolean check) {
        this.check = check;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
