/*
 * Tests the home job list, its filter pickers, search, and the main screen when signed out or
 * offline. MainActivity is built with policy_flag already stored, and list rows are read through
 * the adapter by their text2 title. Each filter is chosen in the picker activity its tap starts
 * and checked by the job titles the list shows afterward. watch replaces the OkHttp client shared
 * by OkHttpUtils with one that records every request path into sent and can fail them all; the
 * replacement stays in place for the rest of the test.
 */
package com.pelmetor.app.dgw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.activity.ContainerActivity;
import com.nt.app.uilib.widget.AutoLoopViewPager;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.model.ChooseItem;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home job list and search. */
public class HomeTest extends ServerTest {
    /**
     * Written from the interceptor, which can run off the test thread, so the list is
     * synchronized.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private Activity main;
    private ListView list;

    @Before
    public void setUp() {
        // Runs before each test, and so before open builds MainActivity.
        MyApp.getInstance().getSharedPreferences("my_app", Context.MODE_PRIVATE).edit().putBoolean("policy_flag", true).commit();
    }

    /**
     * Builds a new MainActivity and keeps its job list; login and watch must come before it for
     * their effect to reach the first requests.
     */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.can_content_view);
    }

    @Test
    public void home() {
        Host.login("13900006001");
        open();
        // Eleven entries as the list counts them; rows skips any header views.
        assertTrue(Host.waitFor(() -> list.getCount() == 11));
        assertEquals(Arrays.asList("电子厂普工", "数控技工", "焊工"), rows(list).subList(0, 3));
        // The entry at position 1 opens job 101.
        list.performItemClick(null, 1, 1);
        assertEquals("101", Host.screen(Host.next()).getArguments().getString("id"));
        assertTrue(Host.waitFor(() -> ((AutoLoopViewPager) main.findViewById(R.id.circle_page)).getAdapter().getCount() == 3));
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.read).getVisibility() == View.VISIBLE));
        // load-more at the list's end brings page 2 (2 rows); a short page ends the paging
        list.setSelection(list.getCount() - 1);
        Host.waitFor(() -> true);
        View refresh = main.findViewById(R.id.refresh);
        drag(refresh, 300, 100);
        // Page 2 adds two entries, 11 to 13.
        assertTrue(Host.waitFor(() -> list.getCount() == 13));
        // Recording starts here: a further load-more sends nothing because the short page ended
        // paging.
        watch(false);
        list.setSelection(list.getCount() - 1);
        Host.waitFor(() -> true);
        drag(refresh, 300, 100);
        Host.settle();
        assertEquals(Collections.emptyList(), sent);
        // pull-to-refresh at the top restarts from page 1
        list.setSelection(0);
        Host.waitFor(() -> true);
        // At the top, a downward drag from 50 to 350 refreshes and sends exactly one job list
        // request.
        drag(refresh, 50, 350);
        assertTrue(Host.waitFor(() -> list.getCount() == 11));
        assertEquals(Collections.singletonList("/api/job/list"), sent);
    }

    @Test
    public void pickers() {
        open();
        assertTrue(Host.waitFor(() -> list.getCount() == 11));
        // job kind: one choice answers at once
        main.findViewById(R.id.text1).performClick();
        // next waits until the picker activity has started.
        pick(next(), "普工");
        assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("电子厂普工", "装配普工", "分拣员", "纺织普工"))));
        assertEquals("普工", ((TextView) main.findViewById(R.id.text1)).getText().toString());
        // sort: its answer carries type 1, so it sorts and leaves the job kind as it is
        main.findViewById(R.id.text2).performClick();
        pick(next(), "薪资由高到低");
        assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("装配普工", "电子厂普工", "纺织普工", "分拣员"))));
        assertEquals("薪资由高到低", ((TextView) main.findViewById(R.id.text2)).getText().toString());
        // welfare (several) and salary (one): the server filters by the names and the range id
        main.findViewById(R.id.text3).performClick();
        // Two welfare names and a salary range are picked in the same picker before OK.
        pick(next(), "五险一金", "加班补贴", "5000-8000");
        assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("装配普工", "电子厂普工"))));
        // the salary is one choice: 8000以上 replaces 5000-8000 (both would keep the two rows)
        main.findViewById(R.id.text3).performClick();
        pick(next(), "8000以上");
        assertTrue(Host.waitFor(() -> list.getCount() == 1));
        // hot jobs (several) replace the other filters
        ViewGroup tabs = main.findViewById(R.id.group);
        // Tab 1 of the group opens the hot jobs picker.
        tabs.getChildAt(1).performClick();
        pick(next(), "物流仓储", "数控焊接技工");
        assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("数控技工", "焊工", "分拣员", "仓管员"))));
        assertEquals("您当前选择：物流仓储,数控焊接技工", ((TextView) main.findViewById(R.id.tip)).getText().toString());
        // area
        main.findViewById(R.id.left_button).performClick();
        Activity area = next();
        // pick returns false until the area grid has items, so waitFor keeps trying.
        assertTrue(Host.waitFor(() -> pick(area, "通州区")));
        assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("分拣员", "仓管员"))));
        assertEquals("通州区", ((TextView) main.findViewById(R.id.left_button)).getText().toString());
        // image tab 3 (high pay) drops the hot jobs and keeps the area
        tabs.getChildAt(2).performClick();
        assertTrue(Host.waitFor(() -> rows(list).equals(Collections.singletonList("货车司机"))));
    }

    @Test
    public void gateAndFailure() {
        // Recording and failing start before open, so even the first requests of the main screen
        // fail.
        watch(true);
        open();
        assertTrue(Host.waitFor(() -> main.getString(R.string.server_err).equals(ShadowToast.getTextOfLatestToast())));
        // Signed out, both views show the same login gate; its button2 leads to the login screen.
        for (int id : new int[]{R.id.button2, R.id.image}) {
            main.findViewById(id).performClick();
            Dialog gate = ShadowDialog.getLatestDialog();
            assertEquals("请先登录", ((TextView) gate.findViewById(R.id.message)).getText().toString());
            gate.findViewById(R.id.button2).performClick();
            assertTrue(Host.screen(Host.next()) instanceof LoginFragment);
        }
    }

    @Test
    public void search() {
        open();
        main.findViewById(R.id.title).performClick();
        // start takes the next started intent, which is the search screen the title tap asked for.
        ActivityController<?> c = start();
        Activity a = c.get();
        EditText input = a.findViewById(R.id.input);
        ListView found = a.findViewById(R.id.can_content_view);
        search(input, "普工");
        assertTrue(Host.waitFor(() -> rows(found).equals(Arrays.asList("电子厂普工", "装配普工", "分拣员", "纺织普工"))));
        // a new keyboard search starts again from page 1
        search(input, "司机");
        assertTrue(Host.waitFor(() -> rows(found).equals(Collections.singletonList("货车司机"))));
        // The only result, the driver job, opens job 108.
        found.performItemClick(null, 0, 0);
        assertEquals("108", Host.screen(Host.next()).getArguments().getString("id"));
        ViewGroup chips = a.findViewById(R.id.flow);
        // The first history chip puts 普工 back in the input and runs its search again.
        chips.getChildAt(0).performClick();
        assertEquals("普工", input.getText().toString());
        assertTrue(Host.waitFor(() -> rows(found).size() == 4));
        search(input, "不存在的岗位");
        // An unknown keyword leaves the list empty with 暂无数据 shown.
        assertTrue(Host.waitFor(() -> found.getCount() == 0 && Host.find(a.findViewById(R.id.refresh), "暂无数据").isShown()));
        // the history chips outlive the screen until cleared
        c.pause().stop().destroy();
        main.findViewById(R.id.title).performClick();
        Activity again = start().get();
        chips = again.findViewById(R.id.flow);
        Set<String> kept = new HashSet<>();
        for (int i = 0; i < chips.getChildCount(); i++)
            kept.add(((TextView) chips.getChildAt(i)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("普工", "司机", "不存在的岗位")), kept);
        // button2 clears the history at once, with a toast.
        again.findViewById(R.id.button2).performClick();
        assertEquals(0, chips.getChildCount());
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
    }

    private static void search(EditText input, String text) {
        // Sets the text and then fires the keyboard's search action, as a user pressing search
        // would.
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ActivityController<?> start() {
        return Robolectric.buildActivity(ContainerActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** Taps the options with these titles in the picker (false while it has none yet), then its OK button if shown. */
    private static boolean pick(Activity a, String... titles) {
        List<GridView> grids = new ArrayList<>();
        grids(a.getWindow().getDecorView(), grids);
        // Returns false, tapping nothing, while no grid exists or the first grid is still empty,
        // so callers can retry in waitFor.
        if (grids.isEmpty() || grids.get(0).getCount() == 0)
            return false;
        for (String t : titles)
            for (GridView g : grids)
                for (int i = 0; i < g.getCount(); i++) {
                    ChooseItem c = (ChooseItem) g.getItemAtPosition(i);
                    // An option matches on either its title or its name; every grid is searched
                    // for every title.
                    if (t.equals(c.getTitle()) || t.equals(c.getName()))
                        g.performItemClick(g.getChildAt(i), i, i);
                }
        View ok = a.findViewById(R.id.button1);
        // The OK button is tapped only when it is shown.
        if (ok != null && ok.isShown())
            ok.performClick();
        return true;
    }

    private static Activity next() {
        // A one-slot array lets the lambda hand the found activity back out.
        Activity[] a = new Activity[1];
        assertTrue(Host.waitFor(() -> (a[0] = Host.next()) != null));
        return a[0];
    }

    /**
     * Collects GridViews without looking inside them, in view-tree order.
     */
    private static void grids(View v, List<GridView> out) {
        if (v instanceof GridView)
            out.add((GridView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                grids(((ViewGroup) v).getChildAt(i), out);
    }

    private static List<String> rows(ListView lv) {
        List<String> l = new ArrayList<>();
        // Starts past the header views and builds each row fresh from the adapter, so off-screen
        // rows count too.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++)
            l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.text2)).getText().toString());
        return l;
    }

    private static void drag(View v, float from, float to) {
        // Down at y from, one move to y to 50 ms later, and up 100 ms after down, all at x 10;
        // from above to drags upward.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** Records the path of each request the app sends from now on; with down, fails them all. */
    private void watch(boolean down) {
        // newBuilder keeps the current client's settings and interceptors, so each call adds one
        // more interceptor on top of the last.
        OkHttpClient c = OkHttpUtils.getInstance().getOkHttpClient();
        OkHttpUtils.initClient(c.newBuilder().addInterceptor(chain -> {
            // The encoded path only, without host or query, is what the tests compare.
            sent.add(chain.request().url().encodedPath());
            if (down)
                throw new IOException("down");
            return chain.proceed(chain.request());
        }).build());
    }
}
