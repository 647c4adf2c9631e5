package com.pelmetor.app.dgw.model;

/**
 * Response envelope: code reports success or failure, error gives a reason code, and data is typed
 * by T.
 */
public class RespObj<T> {

    public int code;// 1:成功/2:失败
    /**
     * 8:token过期
     */
    public int error;
    public String message;// 错误信息
    public T data;// 数据内容类型不定

}
