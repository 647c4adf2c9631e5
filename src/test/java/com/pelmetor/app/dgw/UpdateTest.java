/*
 * Checks the update flow against the stub server. When MainActivity starts and the server
 * announces a version above the installed one, a 软件更新 dialog appears, and its first button
 * downloads the APK and starts an install intent. From Settings, tapping the 版本号 row gives the
 * toast 当前已是最新版本 or the same dialog, depending on StubServer.setLatestVersion. offer() finds the
 * dialog by its title, row() finds a settings row by its label, and Host.waitFor waits out the
 * asynchronous steps.
 */
package com.pelmetor.app.dgw;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.fragment.mine.SettingFragment;
import com.pelmetor.app.dgw.tools.AppFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab offers a newer version and installs it; a manual check from Settings
 * says when there is none.
 */
public class UpdateTest extends ServerTest {

    /** update.xml names 2.0 (> 1.0): 软件更新 at home-tab start; 立即更新 downloads and installs. */
    @Test
    public void updateOfferedAndInstalled() {
        // The storage and phone-state permissions are granted before setup() runs the activity's
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> offer() != null));
        Dialog offer = offer();
        assertTrue(text(offer, R.id.message).contains("新版本 2.0"));
        offer.findViewById(R.id.button1).performClick();
        // The download runs asynchronously, so the test waits until an activity start has been
        // recorded.
        assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent install = shadowOf(main).getNextStartedActivity();
        // The install intent must be ACTION_VIEW with the APK MIME type and a content URI from the
        // app's file provider.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.pelmetor.app.dgw.fileprovider", install.getData().getAuthority());
        // The downloaded file must exist, non-empty, at download/dgw.apk under the app's base
        // path.
        assertTrue(new File(AppFileUtil.getBasePath(), "download/dgw.apk").length() > 0);
    }

    /** With 1.0 announced, the 版本号 row says 当前已是最新版本; with 2.0 it offers the update. */
    @Test
    public void manualCheck() {
        // Announcing 1.0 means no update is found; the finally block puts back 2.0, which
        // updateOfferedAndInstalled expects.
        StubServer.setLatestVersion("1.0");
        try {
            FragmentUtil.navigateToInNewActivity(RuntimeEnvironment.getApplication(), SettingFragment.class, null);
            Activity settings = Host.next();
            // The new activity's first fragment is the SettingFragment, whose view is searched for
            // the 版本号 row.
            View row = row(((FragmentActivity) settings).getSupportFragmentManager().getFragments().get(0).getView(), "版本号");
            row.performClick();
            assertTrue(Host.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
            // The dialog must not appear when the announced version is 1.0.
            assertTrue(offer() == null);
            StubServer.setLatestVersion("2.0");
            row.performClick();
            assertTrue(Host.waitFor(() -> offer() != null));
        } finally {
            StubServer.setLatestVersion("2.0");
        }
    }

    /** The 软件更新 dialog now showing, or null. */
    private static Dialog offer() {
        // getShownDialogs also keeps dialogs that were shown and then dismissed, so only those
        // still showing with a 软件更新 title count.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.alertTitle) != null && "软件更新".equals(text(d, R.id.alertTitle)))
                return d;
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The settings row whose label is the given text. */
    private static View row(View v, String label) {
        // Depth-first search that returns the parent of the first TextView whose text equals
        // label. For 版本号 that is the row layout around the label. It gives null when no view
        // matches.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
            return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }
}
