/*
 * Sets up process-wide state: a static instance, a shared OkHttp client with stored cookies, and
 * storage and map setup that waits for the saved "privacy" consent flag. The logged-in account is
 * a Java-serialized PersonModel, Base64-encoded under the "login" key of the "my_app" preferences
 * and cached in memory after the first read. Per-user-type rule strings live in the same
 * preferences file, one key per type.
 */
package com.pelmetor.app.dgw;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.pelmetor.app.dgw.image.StorageUtil;
import com.pelmetor.app.dgw.model.PersonModel;
import com.pelmetor.app.dgw.tools.AppFileUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null before that runs.
     */
    private static MyApp app;
    // 网络请求超时时间
    private static final int NETWORK_TIMEOUT = 30 * 1000;

    /**
     * In-memory copy of the account; null until getAccount or setAccount fills it.
     */
    private PersonModel model;

    private Handler handler;

    public static MyApp getInstance() {
        return app;
    }

    private void initHttp()
    {
        //设置OkHttpClient
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(app));

        // Connect, read and write each get 30 * 1000 ms, i.e. 30 seconds, and cookies go through
        // the persistent cookie store.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(MyApp.NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(MyApp.NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(MyApp.NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        // Registers the client globally so OkHttpUtils requests share these timeouts and cookies.
        OkHttpUtils.initClient(okHttpClient);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must be assigned before initHttp, which builds the cookie store from this static
        // instance.
        app = this;
        initHttp();

        SharedPreferences loginshare = getSharedPreferences("my_app", MODE_PRIVATE);

        // Storage and map setup run only once the user has accepted the privacy dialog; on first
        // launch LauncherActivity saves the flag and calls init itself.
        if (loginshare.getBoolean("privacy", false)) {

            init();
        }
    }

    public void init()
    {
        try
        {
            StorageUtil.init(this, AppFileUtil.getBasePath().getAbsolutePath());
        }catch (Exception e){

        }

        SDKInitializer.setAgreePrivacy(this, true);
        SDKInitializer.initialize(this);

        // 使用国测局坐标
        SDKInitializer.setCoordType(CoordType.GCJ02);

        initUpush();
    }

    public PersonModel getAccount(){

        // Only the first call, or a call after setAccount(null), reads preferences.
        if(model == null)
        {
            // With no saved login the default is an empty string, which decodes to zero bytes;
            // ObjectInputStream then throws and the catch supplies a blank PersonModel.
            byte[] aes = Base64.decode(app.getSharedPreferences("my_app", MODE_PRIVATE).getString("login", "").getBytes(), Base64.DEFAULT);

            ByteArrayInputStream bis = null;
            ObjectInputStream oo = null;

            try
            {
                bis = new ByteArrayInputStream(aes);
                oo = new ObjectInputStream(bis);
                model = (PersonModel) oo.readObject();

            }catch (Exception e){
                model = new PersonModel();
            }finally {

                try {
                    if (oo != null)
                        oo.close();
                    if (bis != null)
                        bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return model;
    }

    public void setAccount(PersonModel model)
    {
        SharedPreferences share = app.getSharedPreferences("my_app", MODE_PRIVATE);

        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;

        try
        {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(model);
            String aes = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));

            // commit writes synchronously, so the next cold start sees the new account.
            share.edit().putString("login", aes).commit();

        }catch (Exception e){
            e.printStackTrace();
        }finally {

            try {
                if (oos != null) {
                    oos.flush();
                    oos.close();
                }
            }catch (Exception e){

            }

            try {
                if (bos != null)
                    bos.close();
            } catch (Exception e) {

            }
        }

        // The cache is replaced even if serialization above failed.
        this.model = model;
    }

    public boolean isLogin() {
        // Logged in means an account is loaded and its id is non-empty.
        return getInstance().getAccount() != null && !TextUtils.isEmpty(getInstance().getAccount().getId());
    }

    private void initUpush()
    {
        handler = new Handler(getMainLooper());
    }

    public void setRule(int userType, String data)
    {
        // The key is "rule_" plus the type, e.g. userType 2 is stored under "rule_2".
        app.getSharedPreferences("my_app", MODE_PRIVATE).edit().putString("rule_" + userType, data).commit();
    }

    public String getRule(int userType)
    {
        // Returns an empty string when no rule was saved for that type.
        return app.getSharedPreferences("my_app", MODE_PRIVATE).getString("rule_" + userType, "");
    }
}
