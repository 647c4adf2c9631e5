/*
 * Drives the recommending, bounty and payment screens against the test server. Each test signs a
 * phone number in through Host, builds MainActivity with Robolectric, taps views found by their
 * visible text, and checks toasts, tips and what the server returns. The list `sent` fills only
 * after watch() adds its interceptor. The Contacts provider answers contact queries once it is
 * registered under the contacts authority. setUp runs before each test and stores the preference
 * flag ahead of any activity being built.
 */
package com.pelmetor.app.dgw;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.MyRecommend;
import com.pelmetor.app.dgw.fragment.RecommendFragment;
import com.pelmetor.app.dgw.fragment.main.BindCardFragment;
import com.pelmetor.app.dgw.fragment.main.CardDetailFragment;
import com.pelmetor.app.dgw.fragment.mine.ContactFragment;
import com.pelmetor.app.dgw.fragment.money.DKDetailFragment;
import com.pelmetor.app.dgw.fragment.money.MoneyDetailFragment;
import com.pelmetor.app.dgw.fragment.money.RecommendHistory;
import com.pelmetor.app.dgw.model.PersonModel;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recommending friends, the bounty tab and bank card, and the payment and bounty details. */
public class MoneyTest extends ServerTest {
    /**
     * Base of the server API; tests append an endpoint path and call it through Host.post to set
     * up or read server state without the UI.
     */
    private static final String API = "https://www.app-server.example:8080/api/";
    /**
     * Synchronized because the interceptor from watch() may add paths from a network thread while
     * the test thread reads the list.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private Activity main;

    @Before
    public void setUp() {
        // Stores policy_flag as true in the my_app preferences; commit() writes it at once, so it
        // is in place before the test builds any activity.
        MyApp.getInstance().getSharedPreferences("my_app", Context.MODE_PRIVATE).edit().putBoolean("policy_flag", true).commit();
    }

    /** The phone's contacts, as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, selection, arguments and order and gives the same two rows to every
         * query, filling the requested columns in order. Each row has three values, so
         * MatrixCursor.addRow throws if a caller asks for any other number of columns.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            // The number is stored with spaces; the contacts screen later shows it, and the server
            // records it, as 13900010003.
            c.addRow(new Object[]{"1", "王五", "139 0001 0003"});
            c.addRow(new Object[]{"2", "Amy", "13900010004"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries: type, insert, delete and update change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Recommends in three ways from the screen behind the main screen's image (form, contacts,
     * share), then checks the history. The steps depend on each other: the history expects exactly
     * the two friends recommended earlier in this test.
     */
    @Test
    public void recommend() {
        PersonModel me = Host.login("13900010001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view with id image starts RecommendFragment in a new activity, which Host.next()
        // returns.
        main.findViewById(R.id.image).performClick();
        Activity a = Host.next();
        assertTrue(Host.screen(a) instanceof RecommendFragment);
        View page = a.getWindow().getDecorView();
        // by the form: the name is required, the server records the friend once
        Host.find(page, "立即推荐").performClick();
        // An empty form stops at the name check and shows only a toast.
        assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
        Host.find(page, "请填写好友真实姓名").setText("李四");
        Host.find(page, "请填写好友手机号").setText("13900010002");
        Host.find(page, "立即推荐").performClick();
        // The request is asynchronous, so Host.waitFor polls until the success tip appears.
        assertTrue(Host.waitFor(() -> Host.tip("推荐成功，共推荐1位好友")));
        Host.find(page, "立即推荐").performClick();
        // A second tap sends 李四 and 13900010002 again; the server refuses a friend it already has,
        // and the tip says there is no one left to recommend.
        assertTrue(Host.waitFor(() -> Host.tip("没有可推荐的好友（信息不完整或已推荐过）")));
        // from the contacts: the first tap asks for the permission, the grant opens them
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Host.find(page, "通讯录导入推荐").performClick();
        // The first tap only requests READ_CONTACTS. Granting it in the shadow application and
        // then calling onRequestPermissionsResult by hand replays the system's answer, and only
        // then does the activity open ContactFragment.
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity contacts = Host.next();
        assertTrue(Host.screen(contacts) instanceof ContactFragment);
        ListView list = contacts.findViewById(R.id.can_content_view);
        // The two contacts give a list of four rows; row 3 holds 王五 with the spaces of the stored
        // number removed.
        assertTrue(Host.waitFor(() -> list.getCount() == 4));
        Host.find(contacts.getWindow().getDecorView(), "确定").performClick();
        // With nobody selected, 确定 sends nothing and only toasts.
        assertEquals("请先选择人员", ShadowToast.getTextOfLatestToast());
        assertEquals("王五 13900010003", at(list, 3, R.id.title));
        // A null view is enough here: the list selects by position 3 alone.
        list.performItemClick(null, 3, 3);
        Host.find(contacts.getWindow().getDecorView(), "确定").performClick();
        assertTrue(Host.waitFor(() -> Host.tip("推荐成功，共推荐1位好友")));
        // The server holds the contact's number without the spaces it had in the provider.
        assertTrue(Host.post(API + "reward/getMyRecommendList", "uid", me.getId()).contains("\"recommendedphone\":\"13900010003\""));
        // share to WeChat: the app asks for its share link, and hands it to the WeChat SDK
        watch();
        // Clears earlier log lines so that only a sendReq line written after this tap can end the
        // wait below.
        ShadowLog.clear();
        ((View) Host.find(page, "推荐到微信好友").getParent()).performClick();
        // The test takes a log line starting with sendReq as the share being handed over, and
        // waits until one appears.
        assertTrue(Host.waitFor(() -> {
            for (ShadowLog.LogItem l : ShadowLog.getLogs())
                if (l.msg.startsWith("sendReq"))
                    return true;
            return false;
        }));
        // Exactly one request went out during the share, to /api/shareURL; any other request would
        // make the lists differ.
        assertEquals(Collections.singletonList("/api/shareURL"), sent);
        // the history: newest first, a row opens its details
        Host.find(page, "历史推荐").performClick();
        Activity history = Host.next();
        assertTrue(Host.screen(history) instanceof RecommendHistory);
        ListView rows = history.findViewById(R.id.list);
        // Two rows, newest first: 王五, recommended from the contacts, comes before 李四 from the
        // form.
        assertTrue(Host.waitFor(() -> rows.getCount() == 2));
        assertEquals("王五", at(rows, 0, R.id.title));
        assertEquals("李四", at(rows, 1, R.id.title));
        // Row 1 is 李四; his detail screen shows his number 13900010002.
        rows.performItemClick(null, 1, 1);
        Activity detail = Host.next();
        assertTrue(Host.screen(detail) instanceof MyRecommend);
        assertTrue(Host.find(detail.getWindow().getDecorView(), "13900010002") != null);
    }

    /**
     * Covers the bounty tab for an account without a card: binding a card through the form and
     * picker, seeing it on the tab, and deleting it again.
     */
    @Test
    public void bounty() throws Exception {
        Host.login("13900011001");
        MyApp.getInstance().init();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tabs = main.findViewById(R.id.tab);
        // Item 1 of the tab grid is the bounty tab.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        View page = main.getWindow().getDecorView();
        // The tab's banner text appearing shows the tab has loaded.
        assertTrue(Host.waitFor(() -> Host.find(page, "推荐好友注册即得20元线索奖励") != null));
        TextView noCard = Host.find(page, "您暂未提供银行卡号");
        // The container of the no-card notice must become visible, since this account starts with
        // no card.
        assertTrue(Host.waitFor(() -> ((View) noCard.getParent()).getVisibility() == View.VISIBLE));
        // bind a card: the fields are checked in turn, the photo comes from the picker
        ((View) Host.find(page, "我的银行卡").getParent()).performClick();
        Activity bind = Host.next();
        assertTrue(Host.screen(bind) instanceof BindCardFragment);
        View form = bind.getWindow().getDecorView();
        // Each tap of 确 认 must stop at the next missing field: bank name, then card number, then
        // picture. After the first two taps the loop fills the field just reported, through the
        // value view button2 on that label's row. At i = 2 nothing is filled, so the third toast
        // is the picture check.
        String[] labels = {"银行名称", "银行卡号"}, values = {"中国银行", "6217 0000 1234 5670"};
        String[] checks = {"银行名称不能为空!", "银行卡号不能为空!", "请上传银行卡图片!"};
        for (int i = 0; i < 3; i++) {
            Host.find(form, "确 认").performClick();
            assertEquals(checks[i], ShadowToast.getTextOfLatestToast());
            if (i < 2)
                ((TextView) ((View) Host.find(form, labels[i]).getParent()).findViewById(R.id.button2)).setText(values[i]);
        }
        // Granted up front so the photo picker opens without a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first view with id button2 in the form's tree starts the photo picker for a result.
        form.findViewById(R.id.button2).performClick();
        // Despite its name, this is the shadow of the bind activity: it records the picker request
        // and receives the answer.
        ShadowActivity picker = Shadows.shadowOf(bind);
        File photo = File.createTempFile("card", ".png");
        // The stub picture is copied into a new temp file, and that path is what the form
        // receives.
        Files.copy(new File("stubs/stubserver/img/co1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Answers the recorded picker request directly with file_path and from_local, without
        // running the picker activity.
        picker.receiveResult(picker.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("file_path", photo.getPath()).putExtra("from_local", false));
        // The card is not recognised from this picture; the tip asks for manual entry and the
        // typed fields stay filled.
        assertTrue(Host.waitFor(() -> Host.tip("未能识别银行卡，请手动填写")));
        Host.find(form, "确 认").performClick();
        // With name, number and picture all present, 确 认 now binds the card.
        assertTrue(Host.waitFor(() -> Host.tip("绑定成功")));
        // the tab shows the card; its detail deletes it
        assertTrue(Host.waitFor(() -> Host.find(page, "5670") != null));
        TextView card = Host.find(page, "5670");
        // The card's text on the tab begins with the bank name followed by a line break.
        assertTrue(card.isShown() && card.getText().toString().startsWith("中国银行\n"));
        ((View) card.getParent().getParent()).performClick();
        Activity detail = Host.next();
        assertTrue(Host.screen(detail) instanceof CardDetailFragment);
        Host.find(detail.getWindow().getDecorView(), "删除银行卡").performClick();
        // button2 in the confirmation dialog confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertTrue(Host.waitFor(() -> Host.tip("删除成功")));
        // After deletion the card text is hidden and the no-card notice is visible again.
        assertTrue(Host.waitFor(() -> !card.isShown() && ((View) noCard.getParent()).getVisibility() == View.VISIBLE));
    }

    /**
     * Sets up a recommended friend with two rewards through the API, then checks the payment
     * details, the bounty details, and the recommendation a reward row opens.
     */
    @Test
    public void records() {
        // a friend recommended by the form registers and applies for a job
        PersonModel me = Host.login("13900012001");
        // Recommends 赵六 directly through the API; the data is the name and phone joined by a
        // hyphen.
        Host.post(API + "user/messageRecommend", "uid", me.getId(), "data", "赵六-13900012002");
        // Signs in as the friend, which registers the number, and applies for job 101 under its
        // id.
        Host.post(API + "cmopanyStaff/sendResume", "uid", Host.login("13900012002").getId(), "companyjobid", "101");
        // Host.login switches the signed-in account, so the recommender signs in again last,
        // before the main screen is built.
        Host.login("13900012001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = main.getWindow().getDecorView();
        // no card yet: no payments
        Host.find(page, "打款明细").performClick();
        Activity empty = Host.next();
        assertTrue(Host.screen(empty) instanceof DKDetailFragment);
        // Before a card is bound, the payment details show only the empty notice.
        assertTrue(Host.waitFor(() -> Host.find(empty.getWindow().getDecorView(), "暂无数据").isShown()));
        Host.post(API + "reward/bindBankCard", "uid", me.getId(), "bank", "中国银行", "cardnumber", "6222020000000007");
        Host.find(page, "打款明细").performClick();
        ListView paid = Host.next().findViewById(R.id.list);
        // Once a card is bound, the same screen lists two payments, 20 and 500.
        assertTrue(Host.waitFor(() -> paid.getCount() == 2));
        assertEquals("打款20元", at(paid, 0, R.id.text));
        assertEquals("打款500元", at(paid, 1, R.id.text));
        // the bounty details: the week's ranking, then the rewards, whose rows open the recommendation
        Host.find(page, "赏金明细").performClick();
        Activity a = Host.next();
        assertTrue(Host.screen(a) instanceof MoneyDetailFragment);
        ListView rows = a.findViewById(R.id.list);
        // More than five rows, because the week's ranking comes before the reward sections.
        assertTrue(Host.waitFor(() -> rows.getCount() > 5));
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++)
            seen.add(at(rows, i, R.id.title) + " " + at(rows, i, R.id.text));
        // Row 0 is a header that is itself a TextView, so it is read directly rather than through
        // at().
        assertEquals("一周推荐排行", ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
        assertTrue(seen.contains("测试用户 520元"));
        int n = rows.getCount();
        // The last four rows are two sections, each a header row followed by one row for 赵六.
        assertEquals(Arrays.asList("线索奖励 有效数量", "赵六 20元", "入职奖励 入职人数", "赵六 500元"), seen.subList(n - 4, n));
        // Taps the last row, the 500 reward, which opens MyRecommend.
        rows.performItemClick(null, n - 1, n - 1);
        Activity mine = Host.next();
        assertTrue(Host.screen(mine) instanceof MyRecommend);
        ListView detail = mine.findViewById(R.id.list);
        assertTrue(Host.waitFor(() -> detail.getCount() == 3));
        // Row 2 of the detail joins the friend's name, company and job in its title, and the
        // amount is in its text view.
        assertEquals("赵六入职通达电子科技有限公司电子厂普工 500元", at(detail, 2, R.id.title) + " " + at(detail, 2, R.id.text));
    }

    /**
     * Opens MoneyDetailFragment with no sign-in step; tapping the image shows the sign-in dialog,
     * whose button2 leads to LoginFragment.
     */
    @Test
    public void gate() {
        FragmentUtil.navigateToInNewActivity(RuntimeEnvironment.getApplication(), MoneyDetailFragment.class, null);
        Activity a = Host.next();
        a.findViewById(R.id.image).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("请先登录", ((TextView) gate.findViewById(R.id.message)).getText().toString());
        gate.findViewById(R.id.button2).performClick();
        assertTrue(Host.screen(Host.next()) instanceof LoginFragment);
    }

    /**
     * Builds the row view fresh from the adapter, with no convertView, so rows off screen can be
     * read too. A row without the id gives an empty string rather than failing, which the section
     * headers rely on.
     */
    private static String at(ListView list, int row, int id) {
        View t = list.getAdapter().getView(row, null, list).findViewById(id);
        return t == null ? "" : ((TextView) t).getText().toString();
    }

    /** Records the path of each request the app sends from now on. */
    private void watch() {
        // Rebuilds the shared OkHttpUtils client from the current one plus an interceptor. Only
        // requests started after this call are recorded, and this test never removes the
        // interceptor.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            // encodedPath drops the host and query, so only a path such as /api/shareURL is kept.
            sent.add(chain.request().url().encodedPath());
            return chain.proceed(chain.request());
        }).build());
    }
}
