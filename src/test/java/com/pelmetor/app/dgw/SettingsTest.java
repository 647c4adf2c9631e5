/*
 * Drives the Settings screen of the third tab against the stub server and checks each of its
 * sub-screens: changing the phone number with SMS codes, password checks and change, the
 * assistant's call and message, and the about, privacy and version rows. Each test uses its own
 * phone number and starts through settings(). Local input checks are read from plain toasts
 * through ShadowToast, server answers through tip(), and some results are confirmed by asking the
 * server directly.
 */
package com.pelmetor.app.dgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetor.app.dgw.fragment.WebViewFragment;
import com.pelmetor.app.dgw.fragment.mine.AboutFragment;
import com.pelmetor.app.dgw.fragment.mine.ChangePhoneFragment;
import com.pelmetor.app.dgw.fragment.mine.PassFragment;
import com.pelmetor.app.dgw.fragment.mine.SecretaryFragment;
import com.pelmetor.app.dgw.fragment.mine.SettingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings of tab 我: phone, password, assistant, about, privacy page, version. */
public class SettingsTest extends MineTabBase {

    /**
     * Opens tab 3 with the given phone, taps 设置 and returns the view of the SettingFragment that
     * then opened.
     */
    private View settings(String phone) {
        openTab3(phone);
        tap(tab3, "设置");
        return opened(SettingFragment.class).getView();
    }

    @Test
    public void changePhoneWithSmsCodes() {
        tap(settings("13900002101"), "更换手机号码");
        View v = opened(ChangePhoneFragment.class).getView();
        // The form's children are read by position: child 2 holds the code row for the old number
        // and child 6 the one for the new number.
        ViewGroup form = v.findViewById(R.id.root);
        this.<EditText>field(v, "原手机号").setText("13900002101");
        TextView send = form.getChildAt(2).findViewById(R.id.code);
        // The send-code button must accept one request for the old number before the code the
        // server issued can be typed in.
        assertTrue(Host.sendCodeOnce(send, "13900002101"));
        ((EditText) form.getChildAt(2).findViewById(R.id.button2)).setText(StubServer.lastCode("13900002101"));
        this.<EditText>field(v, "新手机号").setText("13900002102");
        assertTrue(Host.sendCodeOnce(form.getChildAt(6).findViewById(R.id.code), "13900002102"));
        ((EditText) form.getChildAt(6).findViewById(R.id.button2)).setText(StubServer.lastCode("13900002102"));
        // the countdown gives the button back after a minute
        Host.pass(61000);
        // After 61000 ms, one second past the minute, the first send button must read 获取验证码 again.
        assertEquals("获取验证码", send.getText().toString());
        tap(v, "确定");
        assertEquals("手机号更换成功", tip(true));
        // The server's record for this user must now carry the new number.
        assertEquals("13900002102", server().get("telephone").getAsString());
    }

    @Test
    public void changePasswordChecks() {
        tap(settings("13900002111"), "修改密码");
        View v = opened(PassFragment.class).getView();
        // The labels keep the full-width spaces that pad them on screen, so they have to stay
        // exactly as written.
        EditText old = field(v, "旧密码　　");
        tap(v, "确定");
        // An empty old password is caught before any server answer, so it shows as a plain toast
        // rather than through tip().
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        old.setText("000000");
        this.<EditText>field(v, "新密码　　").setText("abc123");
        this.<EditText>field(v, "确认新密码").setText("abc124");
        tap(v, "确定");
        assertEquals("新密码与确认新密码不一致", ShadowToast.getTextOfLatestToast());
        this.<EditText>field(v, "确认新密码").setText("abc123");
        tap(v, "确定");
        // With the wrong old password 000000 the server rejects the change, shown through
        // tip(false).
        assertEquals("原密码错误", tip(false));
        Host.pass(2000);
        old.setText("123456");
        tap(v, "确定");
        assertEquals("密码修改成功", tip(true));
        // Signing in with the new password abc123 and getting code 200 shows that the change
        // reached the server.
        assertTrue(Host.post("https://www.jobportal.example:8080/api/user/siginInByPassword",
                "telephone", "13900002111", "loginpassword", "abc123").contains("\"code\":200"));
    }

    @Test
    public void assistantCallsAndTakesMessage() {
        View settings = settings("13900002121");
        // The call button dials rule 4, so the test waits until that rule has loaded before it
        // compares the number called with it.
        assertTrue(Host.waitFor(() -> !MyApp.getInstance().getRule(4).isEmpty()));
        tap(settings, "小秘书");
        View v = opened(SecretaryFragment.class).getView();
        field(v, "一键拨号联系客服").performClick();
        assertEquals(MyApp.getInstance().getRule(4), called());
        tap(v, "提 交");
        assertEquals("请输入意见", ShadowToast.getTextOfLatestToast());
        ((EditText) find(v, view -> view instanceof EditText)).setText(" 希望多些长白班岗位 ");
        tap(v, "提 交");
        assertEquals("留言成功", tip(true));
        assertTrue(Host.post("https://www.app.example:8080/api/messagePush/receiveList", "uid", me.getId())
                .contains("回复：希望多些长白班岗位\""));
    }

    @Test
    public void aboutPrivacyAndVersion() throws Exception {
        View v = settings("13900002131");
        // The 版本号 row must show the versionName of the installed package.
        assertEquals(v.getContext().getPackageManager().getPackageInfo(v.getContext().getPackageName(), 0).versionName,
                this.<TextView>field(v, "版本号").getText().toString());
        assertTrue(Host.waitFor(() -> !MyApp.getInstance().getRule(3).isEmpty()));
        tap(v, "关于我们");
        assertNotNull(find(opened(AboutFragment.class).getView(), MyApp.getInstance().getRule(3)));
        tap(v, "服务协议、隐私条款");
        WebView page = opened(WebViewFragment.class).getView().findViewById(R.id.webview);
        // The privacy row opens a WebView whose last URL ends with /api/basic/privacyClause.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/api/basic/privacyClause"));
    }
}
