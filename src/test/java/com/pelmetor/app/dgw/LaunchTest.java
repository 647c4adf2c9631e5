/*
 * Runs LauncherActivity and MainActivity under Robolectric and checks the intents they start, the
 * dialogs they show and the "my_app" preferences they write. Dialogs are found through
 * ShadowDialog.getLatestDialog, so a test shows that no new dialog appeared by comparing the
 * latest one with a dialog it captured earlier. Host.pass moves the main looper's clock so timed
 * starts can be checked, and Host.next builds the activity that was asked for. Host.login
 * registers an account on StubServer and stores it in MyApp before MainActivity is built, which is
 * why the tab-2 and push-token tests meet no login gate.
 */
package com.pelmetor.app.dgw;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nt.app.uilib.activity.ContainerActivity;
import com.pelmetor.app.dgw.activity.LauncherActivity;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.WebViewFragment;
import com.pelmetor.app.dgw.image.StorageType;
import com.pelmetor.app.dgw.image.StorageUtil;
import com.pelmetor.app.dgw.model.PersonModel;
import com.pelmetor.app.dgw.tools.AppFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First-launch consent, the main screen (tabs, login gate, service-agreement notice,
 * call-my-broker) and the push token sent by the home tab.
 */
public class LaunchTest extends ServerTest {

    /** Decline closes and stores nothing; agree stores it, runs init, opens main after 1 s. */
    @Test
    public void privacyConsent() {
        // With no "privacy" flag stored, setup shows the consent dialog; button1 is its decline
        // button.
        Activity declined = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(declined.isFinishing());
        // Running the clock a full second and then peeking, which leaves the queue untouched,
        // shows that declining schedules no start of MainActivity.
        Host.pass(1000);
        assertNull(shadowOf(declined).peekNextStartedActivity());
        // These are the same "my_app" preferences the second launcher writes, so the later check
        // reads what agreeing stored.
        SharedPreferences prefs = declined.getSharedPreferences("my_app", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("privacy", false));

        StorageUtil.init(declined, null); // storage not set up yet (a static an earlier test may have set)
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.button2).performClick();
        assertFalse(consent.isShowing());
        assertTrue(prefs.getBoolean("privacy", false));
        // A temp write path under AppFileUtil's base path shows that agreeing ran the storage init
        // step.
        assertTrue(StorageUtil.getWritePath("a.jpg", StorageType.TYPE_TEMP).startsWith(AppFileUtil.getBasePath().getPath()));
        // Steps of 900 ms and then 100 ms place the delayed start between 900 and 1000 ms: nothing
        // is queued at 900, and MainActivity is queued at 1000.
        Host.pass(900);
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        Host.pass(100);
        assertTrue(Host.next() instanceof MainActivity);
        assertTrue(launcher.isFinishing());

        // Later launches ask no more.
        Dialog notice = ShadowDialog.getLatestDialog();
        // With "privacy" already stored, a third launch shows no dialog, so the latest dialog is
        // still the captured one; any new consent dialog would replace it.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertSame(notice, ShadowDialog.getLatestDialog());
        Host.pass(1000);
        assertTrue(Host.next() instanceof MainActivity);
    }

    /** The notice and its link, three tabs, the login gate on tabs 1-2 and its ok button. */
    @Test
    public void mainScreen() {
        // With "policy_flag" not yet set, setup shows the service-agreement notice.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // One tap on the link closes the notice and starts a ContainerActivity that hosts
        // WebViewFragment, with the privacy-clause URL in its args bundle.
        notice.findViewById(R.id.yinsixieyi).performClick();
        assertFalse(notice.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewFragment.class.getName(), page.getStringExtra(ContainerActivity.EXTRA_FRAGMENT));
        assertEquals("https://www.app-service.example:8080/api/basic/privacyClause",
                page.getBundleExtra(ContainerActivity.EXTRA_ARGS).getString("url"));
        // This flag keeps the notice away when MainActivity is built again at the end of the test.
        assertTrue(main.getSharedPreferences("my_app", Context.MODE_PRIVATE).getBoolean("policy_flag", false));

        GridView tabs = main.findViewById(R.id.tab);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(3, tabs.getCount());
        assertEquals("我", ((TextView) tabs.getChildAt(2).findViewById(R.id.title)).getText().toString());
        Dialog gate = null;
        // Tabs 1 and 2 are tried with no account signed in: each tap shows a dialog with the
        // message 请先登录, and the pager stays on item 0.
        for (int i = 1; i < 3; i++) {
            tabs.performItemClick(tabs.getChildAt(i), i, i);
            gate = ShadowDialog.getLatestDialog();
            assertEquals("请先登录", ((TextView) gate.findViewById(R.id.message)).getText().toString());
            assertEquals(0, pager.getCurrentItem());
        }
        // Only the last gate's button2 is tapped, and it starts LoginFragment in a
        // ContainerActivity.
        gate.findViewById(R.id.button2).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra(ContainerActivity.EXTRA_FRAGMENT));

        // Once its link was opened, the notice stays away.
        Robolectric.buildActivity(MainActivity.class).setup();
        // If a new MainActivity had shown the notice again, the latest dialog would no longer be
        // the gate.
        assertSame(gate, ShadowDialog.getLatestDialog());
    }

    /** On tab 我 the call button dials the account's broker once CALL_PHONE is granted. */
    @Test
    public void callBroker() {
        PersonModel me = Host.login("13710010201");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tabs = main.findViewById(R.id.tab);
        View call = main.findViewById(R.id.call);
        // The call button is hidden on tab 0 and is shown only after the pager moves to item 2.
        assertEquals(View.GONE, call.getVisibility());
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, call.getVisibility());
        // The click only requests CALL_PHONE. The test grants it and then passes the result back
        // with the same request code, as the system would, and only after that is the dial intent
        // started.
        call.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The number dialled is the broker phone held by the account that the login answered.
        assertEquals("tel:" + me.getBrokerPhone(), dial.getDataString());
    }

    /** A token stored under um_token before the home tab starts reaches the server. */
    @Test
    public void pushToken() {
        PersonModel me = Host.login("13710010202");
        // commit writes the preferences synchronously, so the token is stored before
        // MainActivity's setup reads it.
        MyApp.getInstance().getSharedPreferences("my_app", Context.MODE_PRIVATE).edit().putString("um_token", "token-0202").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The token is sent asynchronously, so waitFor runs the looper for up to 10 s until
        // StubServer records it under the account's id.
        assertTrue(Host.waitFor(() -> "token-0202".equals(StubServer.pushToken(me.getId()))));
    }
}
