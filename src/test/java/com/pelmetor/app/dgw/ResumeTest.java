/*
 * Tests the résumé screen reached from tab 我. Entries are added, edited and deleted through
 * AddJobFragment, and each change is checked against the server's workhistoryList. The wish fields
 * are filled through dialogs and pick-up windows, then submitted. The last test seeds two entries
 * through the API and checks the limit, a blank company name, and a retry after a network failure.
 */
package com.pelmetor.app.dgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.codbking.widget.view.WheelView;
import com.google.gson.JsonObject;
import com.pelmetor.app.dgw.fragment.WebViewFragment;
import com.pelmetor.app.dgw.fragment.address.AddressFilterFragment;
import com.pelmetor.app.dgw.fragment.mine.AddJobFragment;
import com.pelmetor.app.dgw.fragment.mine.CVFragment;
import com.pelmetor.app.dgw.fragment.mine.MyAgentFragment;
import com.pelmetor.app.dgw.fragment.window.GridChooseFragment;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.OkHttpClient;

/** The résumé: work history, the pickers of the job wishes, submit and preview. */
public class ResumeTest extends MineTabBase {

    private View openCV(String phone) {
        openTab3(phone);
        tap(tab3, "我的简历");
        return opened(CVFragment.class).getView();
    }

    /** The row of the work-history entry shown as "company  job". */
    private static View row(View cv, String text) {
        return (View) find(cv, text).getParent().getParent();
    }

    /**
     * The first work-history entry; the tests rely on it being the one just added or edited.
     */
    private JsonObject history() {
        return server().getAsJsonArray("workhistoryList").get(0).getAsJsonObject();
    }

    @Test
    public void workHistoryAddEditDelete() {
        View cv = openCV("13900001401");
        tap(cv, "+ 添加");
        AddJobFragment add = opened(AddJobFragment.class);
        View v = add.getView();
        // button1 opens the start-date picker, and 确定 keeps its default.
        v.findViewById(R.id.button1).performClick();
        tap(dialog(), "确定");
        v.findViewById(R.id.button2).performClick();
        tap(dialog(), "至今");
        ((EditText) v.findViewById(R.id.button3)).setText("通达电子");
        ((EditText) v.findViewById(R.id.button4)).setText("普工");
        tap(v, "保存");
        assertEquals("添加成功", tip(true));
        // An end date of 至今 is stored as an empty string.
        assertEquals("", history().get("enddate").getAsString());
        assertTrue(Host.waitFor(() -> find(cv, "通达电子  普工") != null));
        // After 2 s the tip closes the editor.
        Host.pass(2000);
        assertTrue(add.getActivity().isFinishing());

        row(cv, "通达电子  普工").findViewById(R.id.button1).performClick();
        View edit = opened(AddJobFragment.class).getView();
        assertEquals("通达电子", ((EditText) edit.findViewById(R.id.button3)).getText().toString());
        ((EditText) edit.findViewById(R.id.button4)).setText("质检");
        tap(edit, "保存");
        assertEquals("修改成功", tip(true));
        assertEquals("质检", history().get("jobname").getAsString());
        // the end date kept as 至今 goes out empty again
        assertEquals("", history().get("enddate").getAsString());
        assertTrue(Host.waitFor(() -> find(cv, "通达电子  质检") != null));

        // button2 on the row deletes the entry after the dialog's 确定.
        row(cv, "通达电子  质检").findViewById(R.id.button2).performClick();
        tap(dialog(), "确定");
        assertTrue(Host.waitFor(() -> find(cv, "通达电子  质检") == null));
        assertEquals(0, server().getAsJsonArray("workhistoryList").size());
    }

    @Test
    public void wishesPickersSubmitAndPreview() {
        View cv = openCV("13900001402");
        tap(cv, "预览简历");
        WebView page = opened(WebViewFragment.class).getView().findViewById(R.id.webview);
        // The preview loads the résumé page for the signed-in user's id.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/api/user/resumePreview/" + me.getId()));
        field(cv, "婚姻状况").performClick();
        tap(dialog(), "已婚");
        this.<EditText>field(cv, "民族").setText("汉族");
        this.<EditText>field(cv, "籍贯").setText("江苏南通");
        // job kinds (several) and salary (one) come back from the pick-up window through EventBus
        field(cv, "期望工种").performClick();
        View kinds = opened(GridChooseFragment.class).getView();
        tap(kinds, "普工");
        tap(kinds, "司机");
        tap(kinds, "确定");
        // Several job kinds are joined with a comma, in the order they were tapped.
        assertEquals("普工,司机", ((TextView) field(cv, "期望工种")).getText().toString());
        field(cv, "期望薪资").performClick();
        // Salary takes a single choice, so one tap returns it without 确定.
        tap(opened(GridChooseFragment.class).getView(), "3000-5000");
        assertEquals("3000-5000", ((TextView) field(cv, "期望薪资")).getText().toString());
        field(cv, "求职区域").performClick();
        AddressFilterFragment area = opened(AddressFilterFragment.class);
        // Districts load asynchronously, so the test waits for 崇川区 before tapping it.
        Host.waitFor(() -> find(area.getView(), "崇川区") != null);
        tap(area.getView(), "崇川区");
        // 确定 lies outside the fragment's view, so the search covers the whole window.
        tap(area.getActivity().getWindow().getDecorView(), "确定");
        ((WheelView) cv.findViewById(R.id.wheelLayout)).setCurrentItem(1);

        tap(cv, "提交");
        assertEquals("简历提交成功", tip(true));
        JsonObject user = server();
        // 已婚 is stored as 1.
        assertEquals("1", user.get("maritalstatus").getAsString());
        assertEquals("汉族", user.get("nation").getAsString());
        assertEquals("江苏南通", user.get("nativeplace").getAsString());
        assertEquals("普工,司机", user.get("expectpositionName").getAsString());
        assertEquals("3000-5000", user.get("expectsalary").getAsString());
        assertEquals("崇川区", user.get("area").getAsString());
        assertEquals("在职，想换工作", user.get("jobwantedstateName").getAsString());
        Host.pass(2000);
        // 2 s after the tip, the app starts a screen holding MyAgentFragment.
        opened(MyAgentFragment.class);
    }

    @Test
    public void workHistoryRules() throws IOException {
        String uid = Host.login("13900001403").getId();
        // Seeds two entries through the API before the résumé opens.
        for (String company : new String[]{"甲厂", "乙厂"}) {
            Host.post("https://www.jobsite.example:8080/api/user/addWorkHistory", "uid", uid, "startdate", "2020-01",
                    "enddate", "2021-01", "companyname", company, "jobname", "普工");
        }
        View cv = openCV("13900001403");
        // two entries are the most the résumé takes
        tap(cv, "+ 添加");
        assertEquals("最多添加两条工作经历！", ShadowToast.getTextOfLatestToast());
        // At the limit, tapping add only toasts and starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        row(cv, "甲厂  普工").findViewById(R.id.button1).performClick();
        View edit = opened(AddJobFragment.class).getView();
        EditText company = edit.findViewById(R.id.button3);
        // A single space counts as an empty company name.
        company.setText(" ");
        tap(edit, "保存");
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        // a failed request tells the user and lets the form be sent again
        company.setText("丙厂");
        // Keeps the working client so it can be restored after Host.offline replaces it.
        OkHttpClient online = OkHttpUtils.getInstance().getOkHttpClient();
        Host.offline();
        tap(edit, "保存");
        assertTrue(Host.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        OkHttpUtils.initClient(online);
        // The same form, sent again once back online, succeeds and stores the new company name.
        tap(edit, "保存");
        assertEquals("修改成功", tip(true));
        assertEquals("丙厂", history().get("companyname").getAsString());
    }
}
