package com.pelmetor.app.dgw.model;

/**
 * The user's broker. applyflag is the state of a change-broker application: "1", "2" or "3".
 */
public class Broker {

    private String icon, username, telephone, weixin, applyflag;

    public String getIcon() {
        return icon;
    }

    public String getUsername() {
        return username;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getApplyflag() {
        return applyflag;
    }
}
