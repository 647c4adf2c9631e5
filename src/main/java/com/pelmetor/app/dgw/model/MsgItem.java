package com.pelmetor.app.dgw.model;

/**
 * Message record with string fields read through getters. Only the read flag can be changed.
 */
public class MsgItem {

    private String messagetype, content, employeeid, readflag, receiveid, createtime;//READFLAG: 0:未读；1：已读

    /**
     * The only setter in the class, so readflag is the one field that can change after the object
     * is filled.
     */
    public void setReadflag(String readflag) {
        this.readflag = readflag;
    }

    public String getMessagetype() {
        return messagetype;
    }

    public String getContent() {
        return content;
    }

    public String getEmployeeid() {
        return employeeid;
    }

    public String getReadflag() {
        return readflag;
    }

    public String getReceiveid() {
        return receiveid;
    }

    public String getCreatetime() {
        return createtime;
    }
}
