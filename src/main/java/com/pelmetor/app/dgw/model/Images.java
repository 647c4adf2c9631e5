package com.pelmetor.app.dgw.model;

import java.io.Serializable;

/**
 * Serializable image entry built from a remote URL, optionally with a title, or from an int
 * drawable. adId, image and link are public and set only by callers.
 */
public class Images implements Serializable {

    public String title;
    public String imgUrl;
    public String adId;
    public String image;
    public String link;

    public int drawable;

    public Images(String title, String imgUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
    }

    /**
     * Leaves imgUrl null. The URL constructors leave drawable at 0, so one of the two marks which
     * kind the entry is.
     */
    public Images(int drawable) {
        this.drawable = drawable;
    }

    public Images(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
