package com.pelmetor.app.dgw.model;

/**
 * A labelled option for the wheel picker, which draws toString().
 */
public class AreaItem {

    private String name;

    public AreaItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
