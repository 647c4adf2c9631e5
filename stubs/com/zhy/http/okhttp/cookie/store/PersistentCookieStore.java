// Stand-in for okhttputils' PersistentCookieStore: keeps cookies in SharedPreferences, one
// entry per host holding that host's Set-Cookie lines.
package com.zhy.http.okhttp.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Unlike the okhttputils class, nothing is cached in memory and cookies cannot be listed or
 * removed: each add and get rereads the host's stored lines from SharedPreferences.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences preferences;

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    /** A new cookie replaces the kept one with the same name, domain and path. */
    @Override
    public synchronized void add(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = read(url);
        for (Cookie cookie : cookies) {
            for (int i = kept.size() - 1; i >= 0; i--) {
                Cookie old = kept.get(i);
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    kept.remove(i);
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                kept.add(cookie);
            }
        }
        preferences.edit().putString(url.host(), TextUtils.join("\n", kept)).apply();
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : read(url)) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /** The unexpired cookies kept for the url's host. */
    private List<Cookie> read(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String saved = preferences.getString(url.host(), "");
        for (String line : saved.split("\n")) {
            Cookie cookie = Cookie.parse(url, line);
            if (cookie != null && cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
