/*
 * Drives the account screens end to end under Robolectric against a stub server. Each test opens a
 * screen through FragmentUtil or through a tap, fills the EditText fields in view-tree order, and
 * taps buttons found by their visible text. It then reads the outcome as a toast, as a tip
 * dialog's title and picture, or as the server's own JSON answer. The register and signIn helpers
 * call the server directly, so a test can make an account without the UI and later check that a
 * password is accepted (code 200) or refused (code 300). Field indexes follow the order of the
 * inputs on screen, so reordering the layout changes which field each index fills.
 */
package com.pelmetor.app.dgw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.nt.app.uilib.activity.ContainerActivity;
import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.activity.MainActivity;
import com.pelmetor.app.dgw.fragment.LoginFragment;
import com.pelmetor.app.dgw.fragment.RegisterFragment;
import com.pelmetor.app.dgw.fragment.mine.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register with an SMS code (and its draft), log in by password or code, log out from Settings,
 * reset a forgotten password; with the field checks and server refusals.
 */
public class AccountTest extends ServerTest {
    /**
     * Base path of the user API on the stub server; register appends the action name (getCode,
     * register) to it.
     */
    private static final String JOBAPP = "https://api.jobapp.example:8080/api/user/";

    /** 注册 on the login screen, code from the server, account made; it then logs in. */
    @Test
    public void register() {
        // Each test uses its own phone number, so accounts made by one test do not meet another
        // test's checks.
        String phone = "13710010101";
        // Starts on the login screen, so the registration screen is reached through the app's own
        // tap rather than opened directly.
        button(open(LoginFragment.class).get(), "注册").performClick();
        // Fields 0 to 3 are phone, code, name and password here; the same indexes are used in
        // registerChecksAndDraft.
        Activity reg = Host.next();
        List<EditText> f = edits(reg);
        f.get(0).setText(phone);
        // The code is requested through the screen and then read back from the stub server by
        // phone number, so the test types exactly the code the server issued.
        assertTrue(Host.sendCodeOnce(button(reg, "获取验证码"), phone));
        f.get(1).setText(StubServer.lastCode(phone));
        f.get(2).setText("李四");
        f.get(3).setText("pass01");
        // Without this tick the register button stays disabled, as registerChecksAndDraft asserts.
        tick(reg);
        assertEquals("注册成功，请登录", tip(button(reg, "注册"), R.mipmap.icon_post_state_success));
        // Once 2000 ms have passed, the screen is expected to be finishing.
        Host.pass(2000);
        assertTrue(reg.isFinishing());
        // The new account works at the server: a password sign-in answers code 200.
        assertEquals(200, code(signIn(phone, "pass01")));
    }

    /** Registration rules: field checks in order, the agreement, a wrong code, and the draft. */
    @Test
    public void registerChecksAndDraft() {
        String phone = "13710010102";
        ActivityController<ContainerActivity> c = open(RegisterFragment.class);
        Activity reg = c.get();
        List<EditText> f = edits(reg);
        TextView post = button(reg, "注册");
        TextView code = button(reg, "获取验证码");
        // The button starts disabled and is enabled by the first tick of the agreement box.
        assertFalse(post.isEnabled());
        tick(reg);
        assertTrue(post.isEnabled());
        // With an empty phone, both buttons answer with a toast, but each with its own message.
        assertEquals("请输入您的手机号", toast(code));
        assertEquals("手机号不能为空", toast(post));
        // Eleven digits, yet rejected by both buttons with the same format error.
        f.get(0).setText("12345678901");
        assertEquals("手机号码格式错误", toast(code));
        assertEquals("手机号码格式错误", toast(post));
        f.get(0).setText(phone);
        // From here each tap names the first empty field in order: code, then name, then password.
        assertEquals("手机验证码不能为空", toast(post));
        f.get(1).setText("123456");
        assertEquals("姓名不能为空", toast(post));
        f.get(2).setText("王五");
        assertEquals("密码不能为空", toast(post));
        f.get(3).setText("pass02");
        // A second tick unticks the box; performClick still reaches the listener on the disabled
        // button, which asks for the agreement.
        tick(reg);
        assertFalse(post.isEnabled());
        assertEquals("请勾选隐私条款", toast(post));
        // Ticked again with all fields filled, the server rejects the typed code 123456, so no
        // account exists and sign-in answers 300.
        tick(reg);
        assertEquals("验证码错误", tip(post, R.mipmap.icon_post_state_fail));
        assertEquals(300, code(signIn(phone, "pass02")));

        // The user leaves the app; the next start goes main screen -> login -> register, refilled.
        f.get(4).setText("R1");
        // The fifth field gets text too, so the draft check covers every field but the password.
        Bundle saved = new Bundle();
        // Pausing and stopping stores the draft: the reg flag in the my_app preferences is set,
        // while no reg_pass key is written.
        c.pause().stop().saveInstanceState(saved);
        SharedPreferences prefs = reg.getSharedPreferences("my_app", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("reg", false));
        assertFalse(prefs.contains("reg_pass"));
        // Killed in the background and rebuilt from its saved state, each field has its own text.
        List<EditText> r = edits(Robolectric.buildActivity(ContainerActivity.class, reg.getIntent()).setup(saved).get());
        assertEquals(phone, r.get(0).getText().toString());
        assertEquals("王五", r.get(2).getText().toString());
        assertEquals("R1", r.get(4).getText().toString());
        // A fresh main screen is expected to start the login screen, which in turn starts
        // registration; next() is called once for each.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.screen(next().get()) instanceof LoginFragment);
        ActivityController<ContainerActivity> again = next();
        List<EditText> g = edits(again.get());
        assertEquals(phone, g.get(0).getText().toString());
        assertEquals("123456", g.get(1).getText().toString());
        assertEquals("王五", g.get(2).getText().toString());
        // The password comes back empty, matching the absent reg_pass key.
        assertEquals("", g.get(3).getText().toString());
        assertEquals("R1", g.get(4).getText().toString());
        // With default true, the check passes only if reg is stored as false once the refilled
        // screen is destroyed.
        again.pause().stop().destroy();
        assertFalse(prefs.getBoolean("reg", true));
    }

    /** Log in by password, then by SMS code; each lands on the main screen signed in. */
    @Test
    public void login() {
        String phone = "13710010103";
        // The account is made at the server directly, skipping the registration screen.
        register(phone, "123456");
        Activity login = open(LoginFragment.class).get();
        List<EditText> f = edits(login);
        // The agreement is ticked first; loginChecks shows that an unticked tap gives a failure
        // tip instead.
        tick(login);
        f.get(0).setText(phone);
        f.get(1).setText("123456");
        button(login, "登录").performClick();
        // Login completes asynchronously, so the test waits for MyApp to report an account before
        // taking the started MainActivity.
        assertTrue(Host.waitFor(() -> MyApp.getInstance().isLogin()));
        MainActivity main = (MainActivity) Host.next();
        assertEquals(phone, MyApp.getInstance().getAccount().getTelephone());
        GridView tabs = main.findViewById(R.id.tab);
        // Taps the second tab and checks that the pager follows it to page 1.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // the tabs' own requests (one stores the account again) come back before the logout
        Host.drain();
        // Clearing the account signs out locally, so the code login below starts signed out.
        MyApp.getInstance().setAccount(null);
        Activity byCode = open(LoginFragment.class).get();
        List<EditText> g = edits(byCode);
        tick(byCode);
        // Switches the screen to code mode; field 1 then takes the SMS code instead of the
        // password.
        button(byCode, "短信验证码登录").performClick();
        g.get(0).setText(phone);
        assertTrue(Host.sendCodeOnce(button(byCode, "获取验证码"), phone));
        g.get(1).setText(StubServer.lastCode(phone));
        button(byCode, "登录").performClick();
        assertTrue(Host.waitFor(() -> MyApp.getInstance().isLogin()));
        assertTrue(Host.next() instanceof MainActivity);
        assertEquals(phone, MyApp.getInstance().getAccount().getTelephone());
    }

    /** Login rules: agreement, field checks of both modes, refusals, and a failed request. */
    @Test
    public void loginChecks() {
        String phone = "13710010104";
        register(phone, "123456");
        Activity login = open(LoginFragment.class).get();
        List<EditText> f = edits(login);
        TextView ok = button(login, "登录");
        // Before the agreement is ticked, the tap gives a failure tip, not a field toast.
        assertEquals("请点击同意《用户协议和隐私条款》", tip(ok, R.mipmap.icon_post_state_fail));
        tick(login);
        assertEquals("手机号不能为空", toast(ok));
        // Ten digits, one short of a phone number.
        f.get(0).setText("1371001010");
        assertEquals("手机号码格式错误", toast(ok));
        f.get(0).setText(phone);
        assertEquals("密码不能为空", toast(ok));
        f.get(1).setText("654321");
        // All local checks pass, so the wrong password reaches the server and comes back as a
        // failure tip.
        assertEquals("密码错误", tip(ok, R.mipmap.icon_post_state_fail));
        button(login, "短信验证码登录").performClick();
        f.get(1).setText("");
        assertEquals("验证码不能为空", toast(ok));
        // A seven-digit code passes the local checks and is refused by the server.
        f.get(1).setText("1234567");
        assertEquals("验证码错误", tip(ok, R.mipmap.icon_post_state_fail));
        // After all the refusals, no activity was started and no account is stored.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(MyApp.getInstance().isLogin());

        // A failed request: the failure toast, nothing stored.
        Host.offline();
        // The same tap with Host offline; the wait ends on the failure toast.
        ok.performClick();
        assertTrue(Host.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(MyApp.getInstance().isLogin());
    }

    /** Log out from Settings: the account is gone, the main screen closes, login opens. */
    @Test
    public void logout() {
        // The test begins already signed in through Host.login, with no login screen.
        Host.login("13710010105");
        // The main screen is kept so the test can check that logout finishes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity settings = open(SettingFragment.class).get();
        button(settings, "退 出").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出吗?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Tapping button1 of the confirm dialog removes the account at once, while the main
        // screen's finish has to be awaited.
        confirm.findViewById(R.id.button1).performClick();
        assertFalse(MyApp.getInstance().isLogin());
        assertTrue(Host.waitFor(main::isFinishing));
        assertTrue(Host.screen(next().get()) instanceof LoginFragment);
    }

    /** 忘记密码? on the login screen; the checks, a wrong code, then the new password. */
    @Test
    public void resetPassword() {
        String phone = "13710010106";
        register(phone, "123456");
        button(open(LoginFragment.class).get(), "忘记密码?").performClick();
        Activity reset = Host.next();
        List<EditText> f = edits(reset);
        TextView ok = button(reset, "确认");
        assertEquals("手机号不能为空", toast(ok));
        // Eleven digits starting with 2, rejected by the format check.
        f.get(0).setText("23710010106");
        assertEquals("手机号码格式错误", toast(ok));
        f.get(0).setText(phone);
        assertEquals("手机验证码不能为空", toast(ok));
        // Before any code is requested, a seven-digit code still reaches the server, which refuses
        // it.
        f.get(1).setText("1234567");
        assertEquals("密码不能为空", toast(ok));
        f.get(2).setText("newpass");
        assertEquals("验证码错误", tip(ok, R.mipmap.icon_post_state_fail));
        // Only now is a real code requested and typed, keeping newpass in field 2.
        assertTrue(Host.sendCodeOnce(button(reset, "获取验证码"), phone));
        f.get(1).setText(StubServer.lastCode(phone));
        assertEquals("密码重置成功", tip(ok, R.mipmap.icon_post_state_success));
        Host.pass(2000);
        assertTrue(reset.isFinishing());
        // The new password signs in (200) and the old one is refused (300).
        assertEquals(200, code(signIn(phone, "newpass")));
        assertEquals(300, code(signIn(phone, "123456")));
    }

    /**
     * Makes an account at the stub server without the UI: asks for a code, then registers with
     * that code, a fixed name and an empty recommendcode.
     */
    private static void register(String phone, String password) {
        Host.post(JOBAPP + "getCode", "phone", phone);
        Host.post(JOBAPP + "register", "telephone", phone, "code", StubServer.lastCode(phone),
                "username", "测试用户", "loginpassword", password, "recommendcode", "");
    }

    /**
     * Returns the raw JSON body of a password sign-in; code() reads its result.
     */
    private static String signIn(String phone, String password) {
        return Host.post("https://www.jobportal.example:8080/api/user/siginInByPassword",
                "telephone", phone, "loginpassword", password);
    }

    private static int code(String body) {
        return JsonParser.parseString(body).getAsJsonObject().get("code").getAsInt();
    }

    /** Opens the screen in its host activity, as FragmentUtil asks. */
    private static ActivityController<ContainerActivity> open(Class<? extends Fragment> screen) {
        // FragmentUtil starts the host activity from the application context; next() then builds
        // the activity the intent names.
        FragmentUtil.navigateToInNewActivity(RuntimeEnvironment.getApplication(), screen, null);
        return next();
    }

    /** Opens the latest screen asked for (past the main screen's permission request). */
    private static ActivityController<ContainerActivity> next() {
        // Each intent taken is consumed, so those with no component are dropped rather than left
        // for a later call.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent.getComponent() == null);
        // setup runs the activity through create, start and resume, so the fragment's view exists
        // when this returns.
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
    }

    /** Ticks (or unticks) the agreement box. */
    private static void tick(Activity a) {
        // The agreement box is the icon view inside the current screen's fragment; every call
        // toggles it.
        Host.screen(a).getView().findViewById(R.id.icon).performClick();
    }

    /**
     * Depth-first with each parent before its children, so the result follows view-tree order,
     * which edits relies on for top to bottom.
     */
    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v))
            out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                all(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /** The input fields, top to bottom. */
    private static List<EditText> edits(Activity a) {
        // Searches only the fragment's view, not the whole window.
        return all(Host.screen(a).getView(), EditText.class, new ArrayList<>());
    }

    /** The view with this text that reacts to a tap (toolbar included). */
    private static TextView button(Activity a, String text) {
        // Searches the whole decor view so toolbar items count; the listener check skips plain
        // labels with the same text.
        for (TextView t : all(a.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
            if (t.getText().toString().equals(text) && t.hasOnClickListeners())
                return t;
        throw new AssertionError("no button " + text);
    }

    /**
     * Resetting first means a null result shows the tap made no toast, rather than returning an
     * older one.
     */
    private static String toast(View button) {
        ShadowToast.reset();
        button.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps, waits for the tip that follows, checks its picture and gives its text. */
    private static String tip(View button, int image) {
        // The wait ends only on a dialog newer than this one that has an image view, which is how
        // a tip is told apart from other dialogs.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.image) != null));
        Dialog tip = ShadowDialog.getLatestDialog();
        // The drawable's resource id tells a success picture from a failure one.
        assertEquals(image, shadowOf(((ImageView) tip.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        return ((TextView) tip.findViewById(R.id.title)).getText().toString();
    }
}
