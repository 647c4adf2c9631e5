/*
 * Gives subclasses a fixed setup order and an optional shutdown by broadcast. onCreate calls
 * initLayout before initView, so initView can look up views the layout has just set. The receiver
 * made by addFinish is kept in finishReceiver until onDestroy unregisters it.
 */
package com.nt.app.uilib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every activity: onCreate runs initLayout() then initView(). addFinish() makes the
 * activity close on the broadcast "<package name>.finish".
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Stays null unless addFinish ran, which is how onDestroy knows whether there is a receiver to
     * unregister.
     */
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initView();
    }

    protected abstract void initLayout();

    protected abstract void initView();

    public void addFinish() {
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(finishReceiver, new IntentFilter(getPackageName() + ".finish"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }
}
