/*
 * Shares a web page link to WeChat through its OpenSDK. shareUrl wraps the address in a
 * WXWebpageObject and WXMediaMessage with a 150×150 PNG thumbnail of the app logo, puts it in a
 * SendMessageToWX.Req with a time-based transaction id and the chosen scene, and sends it through
 * an IWXAPI created per call.
 */
package com.pelmetor.app.dgw.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelmetor.app.dgw.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXTool {
    private static final int THUMB_SIZE = 150;

    /**
     * PNG is lossless, so the quality 100 has no effect. With needRecycle true the bitmap is
     * recycled, so the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current milliseconds to type, so each request gets a distinct id such as
     * "webpage" followed by the time.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信分享页面链接
     * @param context
     * @param url
     * @param title
     * @param content
     */
    public static void shareUrl(Context context, String url, String title, String content, final int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.login_logo);
        // Scaled to exactly 150×150 whatever the logo's aspect ratio; the source is recycled after
        // scaling and the scaled copy after encoding.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        thumb.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // scene selects where WeChat posts the message, such as a chat or the timeline.
        req.scene = scene;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        api.sendReq(req);
    }

}
