/*
 * Splash screen that gates the app on privacy consent. If the "privacy" flag in the "my_app"
 * preferences is unset it shows PrivacyDialog; otherwise it waits one second and opens
 * MainActivity. Accepting saves the flag, runs MyApp.init, then schedules the same delayed
 * hand-off.
 */
package com.pelmetor.app.dgw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import com.githang.statusbar.StatusBarCompat;
import com.nt.app.uilib.activity.BaseActivity;
import com.pelmetor.app.dgw.MyApp;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.widgets.PrivacyDialog;

public class LauncherActivity extends BaseActivity
{
    private Handler mHandler;

    @Override
    protected void initLayout()
    {
        setContentView(R.layout.launcher);

        // Status-bar styling only applies from Android 6.0 (API 23) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setTranslucent(getWindow(), true);
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        }
    }

    @Override
    protected void initView()
    {
        mHandler = new Handler();
        SharedPreferences loginshare = getSharedPreferences("my_app", MODE_PRIVATE);

        if (!loginshare.getBoolean("privacy", false)) {

            new PrivacyDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Button index 0 declines and closes the launcher without saving anything; any
                    // other index counts as consent.
                    if (which == 0) {
                        finish();
                    } else {
                        loginshare.edit().putBoolean("privacy", true).commit();
                        // MyApp.onCreate skipped init because the flag was unset, so it runs here
                        // once consent is given.
                        MyApp.getInstance().init();

                        mHandler.postDelayed(timeRunnable, 1000);
                    }
                }
            });

        } else {
            mHandler.postDelayed(timeRunnable, 1000);
        }
    }

    private Runnable timeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            startActivity(new Intent(LauncherActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the pending hand-off so MainActivity is not started after the launcher is gone,
        // e.g. when the user backs out during the one-second wait.
        mHandler.removeCallbacks(timeRunnable);
    }
}
