package com.nt.app.uilib.listener;

/**
 * Result of a BaseFragment request. T is the whole response type; BaseFragment reads it from the
 * anonymous subclass's type argument and parses the body into it.
 */
public interface HttpCallBack<T> {

    void onfail();

    void onSuccess(T obj);
}
