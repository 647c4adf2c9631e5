package com.nt.app.uilib.listener;

/**
 * Called by BaseFragment.initSearch when the keyboard's search action is pressed.
 */
public interface SearchListener {

    void search(String text);
}
