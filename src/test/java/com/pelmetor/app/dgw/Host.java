package com.pelmetor.app.dgw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmetor.app.dgw.model.PersonModel;
import com.pelmetor.app.dgw.model.RespObj;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * The host's part under Robolectric: starts the stand-in server, runs the main looper while the
 * app waits on its requests, opens the activity the app asked to start, and saves a screen as PNG.
 */
public final class Host {
    private Host() {
    }

    public static void server() {
        StubServer.start();
    }

    /**
     * Gives the app a signed-in account as a user who registered earlier would have: registers
     * the phone with the stand-in server (password "123456") and stores the account that the
     * password login answers, as LoginFragment does.
     */
    public static PersonModel login(String phone) {
        post("https://api.jobapp.example:8080/api/user/getCode", "phone", phone);
        post("https://api.jobapp.example:8080/api/user/register", "telephone", phone,
                "code", StubServer.lastCode(phone), "username", "测试用户", "loginpassword", "123456",
                "recommendcode", "");
        String body = post("https://www.jobportal.example:8080/api/user/siginInByPassword",
                "telephone", phone, "loginpassword", "123456");
        RespObj<PersonModel> obj = new Gson().fromJson(body, new TypeToken<RespObj<PersonModel>>() {
        }.getType());
        MyApp.getInstance().setAccount(obj.data);
        return obj.data;
    }

    /** A form POST straight to the stand-in server, as the app sends them; gives the body. */
    public static String post(String url, String... pairs) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return response.body().string();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier done) {
        return run(done, 10000);
    }

    /**
     * Lets the requests still in flight come back, so that none answers into the next test
     * (call it from @After).
     */
    public static void drain() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 3; i++) {
            waitFor(() -> dispatcher.runningCallsCount() == 0);
        }
    }

    /**
     * Makes every request the app sends from now on fail, as with no network; the next test's
     * MyApp makes a new client.
     */
    public static void offline() {
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            throw new java.io.IOException("offline");
        }).build());
    }

    /** Runs the main looper for a while, so that requests in flight come back. */
    public static void settle() {
        run(() -> false, 2000);
    }

    private static boolean run(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Taps an SMS-code button, waits for its countdown and taps it again; tells whether the count
     * started and the phone's code on the server is still the first one, so that no second request
     * (nor timer) was started.
     */
    public static boolean sendCodeOnce(TextView code, String phone) {
        code.performClick();
        if (!waitFor(() -> "60".equals(code.getText().toString())))
            return false;
        String sent = StubServer.lastCode(phone);
        code.performClick();
        settle();
        return sent.equals(StubServer.lastCode(phone));
    }

    /** Lets the main looper's clock run on by the given time. */
    public static void pass(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Opens the next activity of this app that the app asked to start, as the system would, or
     * null; intents for the system (permission requests, calls) are passed over.
     */
    public static Activity next() {
        Intent intent;
        do {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen (fragment) shown in a host activity. */
    public static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** The first text view under v whose text or hint holds the given text, or null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && (((TextView) v).getText() + "|" + ((TextView) v).getHint()).contains(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Whether the tip (or other dialog) showing now has this title. */
    public static boolean tip(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.title);
        return t instanceof TextView && text.equals(((TextView) t).getText().toString());
    }

    /** Draws the view (a window's decor view) into target/screens/NAME.png. */
    public static File shot(View view, String name) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
