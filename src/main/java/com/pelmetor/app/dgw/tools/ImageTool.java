/*
 * Loads network images into ImageViews through Glide. The three named loaders all pass the same
 * default picture, so at present they differ only by name.
 */
package com.pelmetor.app.dgw.tools;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmetor.app.dgw.R;

/**
 * Glide loaders: the default picture shows while loading and when there is no picture.
 */
public class ImageTool {

    public static void loadImg(Context context, String url, ImageView imageView, int defaultRes) {
        // Because placeholder and error use the same resource, a null or failing url still ends
        // showing defaultRes. Glide ties the request to the lifecycle of context.
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
    }

    public static void loadUser(Context context, String url, ImageView imageView) {
        loadImg(context, url, imageView, R.mipmap.user_man);
    }

    public static void loadMalePerson(Context context, String url, ImageView imageView) {
        loadImg(context, url, imageView, R.mipmap.user_man);
    }

    public static void loadPerson(Context context, String url, ImageView imageView) {
        loadImg(context, url, imageView, R.mipmap.user_man);
    }
}
