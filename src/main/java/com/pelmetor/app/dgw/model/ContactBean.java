package com.pelmetor.app.dgw.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One phone contact with all its numbers, as read by ContactUtil.
 */
public class ContactBean {

    private String name;
    private List<String> phoneNumbers = new ArrayList<>();

    public ContactBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addPhoneNumber(String number) {
        phoneNumbers.add(number);
    }

    /**
     * All numbers, joined by spaces.
     */
    public String getPhoneNumber() {
        return TextUtils.join(" ", phoneNumbers);
    }

    public String getFirstPhoneNumber() {
        return phoneNumbers.get(0);
    }
}
