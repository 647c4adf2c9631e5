/*
 * Covers the job detail screen and the message list against the stub server. open puts the job id
 * in the fragment arguments under "id" and returns the started activity. The detail test waits for
 * the RecyclerView in the sticky section layout to fill, scrolls through its sections, taps
 * through to the picture viewer, the map and the résumé screen, and confirms with a direct detail
 * request that a sent résumé is recorded. messages sends a résumé at the server so the main screen
 * shows an unread dot, then checks that opening each message clears its icon, the server status
 * and the dot.
 */
package com.pelmetor.app.dgw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.activity.MainInfoLocActivity;
import com.pelmetor.app.dgw.fragment.ImagePagerFragment;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.MsgFragment;
import com.pelmetor.app.dgw.fragment.main.CompanySectionFragment;
import com.pelmetor.app.dgw.fragment.mine.CVFragment;
import com.pelmetor.app.dgw.model.PersonModel;
import com.pelmetor.app.dgw.widgets.section.QMUIStickySectionLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The job detail and the messages. */
public class DetailTest extends ServerTest {
    /**
     * Detail endpoint with the path spelled as the server has it, queried directly to read
     * sendflag.
     */
    private static final String DETAIL = "https://www.app-server.example:8080/api/cmopanyJob/detail";

    @Test
    public void detail() {
        // Signed in, so sending a résumé is allowed; me's id goes into the direct server requests.
        PersonModel me = Host.login("13900008001");
        Activity a = open(CompanySectionFragment.class, "101");
        // R.id.root is the sticky section layout; its RecyclerView holds the job's sections.
        RecyclerView rv = ((QMUIStickySectionLayout) a.findViewById(R.id.root)).getRecyclerView();
        assertTrue(Host.waitFor(() -> Host.find(rv, "通达电子科技有限公司") != null));
        assertTrue(Host.find(rv, "通达电子科技有限公司").getText().toString().contains("招聘岗位    电子厂普工"));
        // a tap on the photo carousel opens the pictures full screen
        ViewGroup photos = rv.findViewById(R.id.circle_page);
        // Tapping the first page of the carousel opens the viewer on picture 1 of 2.
        photos.getChildAt(0).performClick();
        Activity viewer = Host.next();
        assertTrue(Host.screen(viewer) instanceof ImagePagerFragment);
        assertEquals("1 / 2", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        // the sections below, the last (the address) opens the map screen
        rv.scrollToPosition(2);
        // A wait whose condition is already true serves here as a pause before the rows are read.
        Host.waitFor(() -> true);
        assertTrue(Host.find(rv, "基本情况") != null && "5000-6500元/月".equals(Host.find(rv, "5000-6500元/月").getText().toString()));
        // Position 7 moves the real section bar off the top, so the pinned copy should take its
        // place.
        rv.scrollToPosition(7);
        Host.waitFor(() -> true);
        // scrolled past the real bar, its pinned copy shows at the top
        View pinned = ((ViewGroup) a.findViewById(R.id.root)).getChildAt(1);
        // isShown needs the container to be VISIBLE, which update sets only while pinned; a
        // nonzero height shows the copy was measured.
        assertTrue(pinned.isShown() && pinned.getHeight() > 0);
        // The pinned copy carries all three section titles, so it is a bound header and not an
        // empty frame.
        assertTrue(Host.find(pinned, "基本情况") != null && Host.find(pinned, "岗位说明") != null && Host.find(pinned, "公司简介") != null);
        // an introduction whose first two lines are short keeps none of them before its suffix
        assertEquals("...阅读全部", Host.find(rv, "阅读全部").getText().toString());
        Host.find(rv, "南通市崇川区工农路100号").performClick();
        Activity map = Host.next();
        assertTrue(map instanceof MainInfoLocActivity);
        assertEquals("通达电子科技有限公司", ((TextView) map.findViewById(R.id.text)).getText().toString());
        // send the résumé: the server records it, the button is spent, OK goes on to the résumé
        TextView send = Host.find(a.getWindow().getDecorView(), "投递简历");
        ((View) send.getParent()).performClick();
        assertTrue(Host.waitFor(() -> "已投递".equals(send.getText().toString())));
        assertFalse(((View) send.getParent()).isEnabled());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("投递成功", ((TextView) done.findViewById(R.id.message)).getText().toString());
        // The server confirms the send for this user and job with sendflag 1.
        assertTrue(Host.post(DETAIL, "uid", me.getId(), "cmopanyjobid", "101").contains("\"sendflag\":1"));
        // OK on the success dialog opens the résumé screen with the job id as its argument.
        done.findViewById(R.id.button1).performClick();
        Activity cv = Host.next();
        assertTrue(Host.screen(cv) instanceof CVFragment);
        assertEquals("101", Host.screen(cv).getArguments().getString("id"));
        // opened again, the job shows as sent
        TextView again = Host.find(open(CompanySectionFragment.class, "101").getWindow().getDecorView(), "投递");
        assertTrue(Host.waitFor(() -> "已投递".equals(again.getText().toString())));
    }

    @Test
    public void detailRules() {
        // signed out, sending opens the login screen
        Activity a = open(CompanySectionFragment.class, "102");
        assertTrue(Host.waitFor(() -> Host.find(a.getWindow().getDecorView(), "质检员") != null));
        ((View) Host.find(a.getWindow().getDecorView(), "投递简历").getParent()).performClick();
        assertTrue(Host.screen(Host.next()) instanceof LoginFragment);
        // a job the server does not know
        open(CompanySectionFragment.class, "999");
        assertTrue(Host.waitFor(() -> Host.tip("岗位不存在")));
        // a failed request
        Host.offline();
        // Offline, the job request fails; the error string is read through the first activity,
        // since any context gives the same resource.
        open(CompanySectionFragment.class, "101");
        assertTrue(Host.waitFor(() -> a.getString(R.string.server_err).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void messages() {
        PersonModel me = Host.login("13900009001");
        // A résumé sent at the server for job 103 gives this user the messages the list shows.
        Host.post("https://www.app-server.example:8080/api/cmopanyStaff/sendResume", "uid", me.getId(), "companyjobid", "103");
        // Stores policy_flag as true before MainActivity is built, as HomeTest does before each of
        // its tests.
        MyApp.getInstance().getSharedPreferences("my_app", Context.MODE_PRIVATE).edit().putBoolean("policy_flag", true).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View dot = c.get().findViewById(R.id.read);
        assertTrue(Host.waitFor(() -> dot.getVisibility() == View.VISIBLE));
        // button2 on the main screen opens the message list.
        c.get().findViewById(R.id.button2).performClick();
        Activity a = Host.next();
        assertTrue(Host.screen(a) instanceof MsgFragment);
        ListView list = a.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> list.getCount() == 2));
        assertEquals("面试通知", title(list, 0).getText().toString());
        assertEquals("系统通知", title(list, 1).getText().toString());
        // a tap marks the message read, on the server too
        for (int i = 0; i < 2; i++) {
            // A final copy of i for the lambda below.
            int row = i;
            // A left drawable on the title marks the message as unread; the tap should clear it.
            assertTrue(title(list, row).getCompoundDrawables()[0] != null);
            list.performItemClick(null, row, row);
            assertTrue(Host.waitFor(() -> title(list, row).getCompoundDrawables()[0] == null));
        }
        // The server reports message status 0 for this user after both taps.
        assertTrue(Host.post("https://www.app-server.example:8080/api/messagePush/messageStatus", "uid", me.getId()).contains("\"msgStatus\":0"));
        // Pausing and resuming the main screen makes it check again, and the dot should be gone.
        c.pause().resume();
        assertTrue(Host.waitFor(() -> dot.getVisibility() == View.GONE));
        // a failed request leaves the empty view
        Host.offline();
        // A null id is put in the arguments; the message screen still opens and then fails
        // offline.
        Activity failed = open(MsgFragment.class, null);
        assertTrue(Host.waitFor(() -> a.getString(R.string.server_err).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Host.find(failed.getWindow().getDecorView(), "暂无数据").isShown());
    }

    /**
     * Builds a fresh row from the adapter instead of reading on-screen children, so the row need
     * not be laid out.
     */
    private static TextView title(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.title);
    }

    private static Activity open(Class<? extends Fragment> c, String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        FragmentUtil.navigateToInNewActivity(RuntimeEnvironment.getApplication(), c, b);
        return Host.next();
    }
}
