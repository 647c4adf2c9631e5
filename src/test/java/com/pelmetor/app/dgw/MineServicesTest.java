/*
 * Tests the service screens of tab 我, plus the two screens that nothing links to, against
 * StubServer. Each test opens the tab for its own phone number, taps an entry by its text and gets
 * the fragment that opened. It then checks both the screen and what the server now holds.
 * Host.post writes setup data straight to the server (a résumé, a job application, an ID card) and
 * reads results back from it. Host.waitFor runs the looper until asynchronous answers have been
 * drawn.
 */
package com.pelmetor.app.dgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.fragment.mine.AdvanceFragment;
import com.pelmetor.app.dgw.fragment.mine.CVFragment;
import com.pelmetor.app.dgw.fragment.mine.IdCardFragment;
import com.pelmetor.app.dgw.fragment.mine.IdCardPostFragment;
import com.pelmetor.app.dgw.fragment.mine.IinterviewHelpFragment;
import com.pelmetor.app.dgw.fragment.mine.MyAgentFragment;
import com.pelmetor.app.dgw.fragment.mine.NotifyFragment;
import com.pelmetor.app.dgw.fragment.mine.PostStateFragment;
import com.pelmetor.app.dgw.fragment.mine.SalaryFragment;
import com.pelmetor.app.dgw.fragment.mine.WorkFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The services of tab 我 and the two screens nothing opens. */
public class MineServicesTest extends MineTabBase {
    /**
     * Used as the valid ID number in the salary and ID-card tests; the same digits with a
     * different last character are rejected with 身份证号不合法.
     */
    private static final String ID = "32060219900101123X";

    /**
     * Marks a job as applied for by the current account directly on the server, without going
     * through the app's screens; the salary and employment-record tests rely on it.
     */
    private void apply(String jobId) {
        Host.post("https://app.example:8080/api/cmopanyStaff/sendResume", "uid", me.getId(), "companyjobid", jobId);
    }

    @Test
    public void interviewHelperCallsAndSendsResume() {
        openTab3("13900001501");
        // the jobs recommended are those of the kind the résumé asks for: 司机
        Host.post("https://api.jobportal.example:8080/api/user/uploadResume", "uid", me.getId(), "expectposition", "5");
        tap(tab3, "面试助手");
        View v = opened(IinterviewHelpFragment.class).getView();
        // The list loads asynchronously, and 货车司机 appears only because the résumé uploaded above
        // has expectposition "5".
        assertTrue(Host.waitFor(() -> find(v, "货车司机") != null));
        assertNotNull(find(v, "7000-9000元/月"));
        // The img button dials the number that called() reports.
        v.findViewById(R.id.img).performClick();
        assertEquals("13900000001", called());
        tap(v, "投递简历");
        Host.waitFor(() -> find(dialog(), "投递成功") != null);
        tap(dialog(), "确定");
        // on to the résumé, which may now be skipped
        CVFragment cv = opened(CVFragment.class);
        assertNotNull(find(cv.getActivity().getWindow().getDecorView(), "跳过"));
        // Reading jobInfo back from the server confirms the delivery reached it, not just the
        // success dialog.
        assertTrue(Host.post("https://www.app-server.example:8080/api/user/jobInfo", "uid", me.getId()).contains("货车司机"));
    }

    @Test
    public void brokerCallCopyAndChange() {
        openTab3("13900001601");
        tap(tab3, "我的经纪人");
        View v = opened(MyAgentFragment.class).getView();
        assertTrue(Host.waitFor(() -> find(v, "王经理") != null));
        // The status icon is checked by the resource id it was created from, agent_1.
        assertEquals(R.mipmap.agent_1, shadowOf(((ImageView) v.findViewById(R.id.status)).getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.button1).performClick();
        assertEquals("13900000001", called());
        tap(v, "复制");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // The copy button puts wang_jingli on the application's clipboard and shows the toast
        // 复制成功.
        assertEquals("wang_jingli", ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        tap(v, "申请更换经纪人");
        View ask = dialog();
        ((EditText) ask.findViewById(R.id.custom_bar)).setText("离家太远");
        tap(ask, "确定");
        assertEquals("申请已提交", tip(true));
        // After the change request, the server's broker record carries applyflag "1".
        assertTrue(Host.post("https://www.app.example:8080/api/user/getMyBroker", "uid", me.getId()).contains("\"applyflag\":\"1\""));
    }

    @Test
    public void salaryLookupChecksIdAndPassword() throws IOException {
        openTab3("13900001701");
        // a verified ID card and a job taken this month, which pays 7000
        RequestBody photo = RequestBody.create(MediaType.parse("image/png"), new File("stubs/stubserver/img/job.png"));
        // Uploads the ID card as a multipart form, using the same image for front and back;
        // together with apply("108") this gives the salary lookup its data. The response is closed
        // without being read.
        new OkHttpClient().newCall(new Request.Builder().url("https://www.service.example:8080/api/user/uploadIdCard")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("uid", me.getId())
                        .addFormDataPart("name", "张三").addFormDataPart("number", ID)
                        .addFormDataPart("imagefront", "a.png", photo).addFormDataPart("imageback", "b.png", photo).build())
                .build()).execute().close();
        apply("108");
        tap(tab3, "秒查工资");
        View v = opened(SalaryFragment.class).getView();
        EditText id = v.findViewById(R.id.button1);
        EditText password = v.findViewById(R.id.button2);
        // Validation runs in order: ID format first (toast), then empty password (toast), then the
        // wrong password (a tip from the server).
        id.setText("320602199001011231");
        tap(v, "查询");
        assertEquals("身份证号不合法", ShadowToast.getTextOfLatestToast());
        id.setText(ID);
        tap(v, "查询");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        password.setText("654321");
        tap(v, "查询");
        assertEquals("密码错误", tip(false));
        // Moves the clock 2 s between the wrong-password tip and the next query.
        Host.pass(2000);
        password.setText("123456");
        tap(v, "查询");
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added, and the month has no zero padding: the
        // fourth month gives 年4月, not 年04月.
        String month = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        assertTrue(Host.waitFor(() -> find(v, month) != null));
        // +7000 is the pay of job 108, which was applied for this month.
        assertNotNull(find(v, "+7000"));
    }

    @Test
    public void advanceUploadsPhotos() throws IOException {
        openTab3("13900001801");
        tap(tab3, "预支生活费");
        AdvanceFragment advance = opened(AdvanceFragment.class);
        View v = advance.getView();
        // Submitting before any photo is picked gives the toast 请先上传证件.
        tap(v, "提 交");
        assertEquals("请先上传证件", ShadowToast.getTextOfLatestToast());
        ViewGroup form = v.findViewById(R.id.root);
        // Taps every ImageView directly under root; after one pick, the message stored on the
        // server reads （1张照片）.
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof ImageView) {
                form.getChildAt(i).performClick();
            }
        }
        pick(advance);
        tap(v, "提 交");
        assertTrue(Host.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful submit finishes the activity.
        assertTrue(advance.getActivity().isFinishing());
        assertTrue(Host.post("https://www.app.example:8080/api/messagePush/receiveList", "uid", me.getId()).contains("（1张照片）"));
    }

    @Test
    public void employmentRecordsListJobsTaken() {
        openTab3("13900001901");
        apply("101");
        tap(tab3, "入职信息");
        View v = opened(WorkFragment.class).getView();
        // Job 101 is listed as the company name followed by the position, with today's date in
        // yyyy-MM-dd format.
        assertTrue(Host.waitFor(() -> find(v, "通达电子科技有限公司 电子厂普工") != null));
        assertNotNull(find(v, new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
    }

    @Test
    public void idVerificationWithFrontAndBackPhotos() throws IOException {
        openTab3("13900002001");
        tap(tab3, "我的身份证");
        View status = opened(IdCardFragment.class).getView();
        // Waits until the unverified prompt is actually shown, not merely present in the view
        // tree.
        assertTrue(Host.waitFor(() -> find(status, "您暂未进行身份认证，立即去认证").isShown()));
        tap(status, "您暂未进行身份认证，立即去认证");
        IdCardPostFragment post = opened(IdCardPostFragment.class);
        View v = post.getView();
        // the example picture of the front block picks the front: it is sent for recognition
        ((View) find(v, "点击上传身份证正面照").getParent().getParent()).findViewById(R.id.button1).performClick();
        pick(post);
        // The picked image is not recognised, so the tip asks for the fields to be filled in by
        // hand, which the test does next.
        assertEquals("未能识别身份证，请手动填写", tip(false));
        Host.pass(2000);
        tap(v, "点击上传身份证反面照");
        pick(post);
        this.<EditText>field(v, "姓　　名").setText("张三");
        this.<EditText>field(v, "身份证号").setText(ID);
        tap(v, "提 交");
        assertEquals("提交成功", tip(true));
        // The status screen below updates to the name, a line break, and the ID masked as its
        // first digit, 16 stars and the final X: 1 + 16 + 1 = 18 characters.
        assertTrue(Host.waitFor(() -> find(status, "张三\n3****************X") != null));
        // After the submit, the server's ID-card status has checkresult "1".
        assertTrue(Host.post("https://www.service.example:8080/api/user/idCardStatus", "uid", me.getId()).contains("\"checkresult\":\"1\""));
    }

    @Test
    public void unlinkedScreensShowTheirContent() {
        // Started from the application context; opened() then finds the fragment that was hosted.
        FragmentUtil.navigateToInNewActivity(RuntimeEnvironment.getApplication(), NotifyFragment.class, null);
        View notify = opened(NotifyFragment.class).getActivity().getWindow().getDecorView();
        assertNotNull(find(notify, "消息推送"));
        assertNotNull(find(notify, "版本更新"));
        FragmentUtil.navigateToInNewActivity(RuntimeEnvironment.getApplication(), PostStateFragment.class, null);
        PostStateFragment state = opened(PostStateFragment.class);
        assertNotNull(find(state.getView(), "提交成功"));
        // PostStateFragment shows 提交成功 both in its content and in the toolbar.
        assertNotNull(find(state.getActivity().findViewById(R.id.uilib_toolbar), "提交成功"));
    }
}
