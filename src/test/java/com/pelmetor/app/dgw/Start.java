package com.pelmetor.app.dgw;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import com.pelmetor.app.dgw.activity.LauncherActivity;
import com.pelmetor.app.dgw.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app from its launcher under Robolectric with the stand-in server
 * up, as a new user: agrees to the privacy notice, waits out the splash, and saves a PNG of each
 * screen it reaches under target/screens/. Not a test: `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() {
        Host.server();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Host.shot(launcher.getWindow().getDecorView(), "1-launcher");
        Dialog consent = ShadowDialog.getLatestDialog();
        Host.pass(500);
        Host.shot(consent.getWindow().getDecorView(), "2-consent");
        consent.findViewById(R.id.button2).performClick();
        Host.pass(1000);
        Activity main = Host.next();
        if (!(main instanceof MainActivity)) {
            throw new IllegalStateException("the splash opened " + main);
        }
        Host.settle();
        Dialog policy = ShadowDialog.getLatestDialog();
        Host.shot(policy.getWindow().getDecorView(), "3-service-agreement");
        policy.dismiss();
        Host.shot(main.getWindow().getDecorView(), "4-main-tab1");
        GridView tabs = main.findViewById(R.id.tab);
        for (int i = 1; i < tabs.getCount(); i++) {
            tabs.performItemClick(tabs.getChildAt(i), i, i);
            Host.settle();
            Host.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), (4 + i) + "-tab" + (i + 1) + "-login-gate");
        }
        System.out.println("screens saved under target/screens/");
    }
}
