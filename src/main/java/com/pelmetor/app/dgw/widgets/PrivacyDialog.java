/*
 * Shows a privacy dialog as soon as it is built. The dialog cannot be cancelled and loads
 * privacy.html from the app assets into a WebView. Any link the page tries to open is handed to a
 * WebViewFragment in a new activity, and the dialog's WebView never loads it. The two buttons
 * dismiss the dialog and then call the listener with a null dialog and which 0 (button1) or 1
 * (button2). The constructor calls initData, and each further call binds the handlers again and
 * shows the dialog again.
 */
package com.pelmetor.app.dgw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nt.app.uilib.utils.FragmentUtil;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.fragment.WebViewFragment;

public class PrivacyDialog {

    private Dialog mD;
    private View parentPanel;
    private DialogInterface.OnClickListener callbackListener;
    private Context mContext;

    public PrivacyDialog(Context context, DialogInterface.OnClickListener listener) {
        mContext = context;
        mD = new Dialog(context, R.style.IgDialog);
        mD.setCancelable(false);
        mD.setContentView(R.layout.privacy_dialog);
        parentPanel = mD.findViewById(R.id.parentPanel);
        callbackListener = listener;
        initData();
    }

    public void initData() {
        WebView webview = (WebView) parentPanel.findViewById(R.id.webview);
        webview.loadUrl("file:///android_asset/html/privacy.html");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Bundle args = new Bundle();
                args.putString("title", "");
                args.putString("url", "https://www.app-host.example:8080/api/basic/privacyClause");
                FragmentUtil.navigateToInNewActivity(mContext, WebViewFragment.class,args);
                return true;
            }
        });
        // The dialog is dismissed before the callback, so the listener sees it already closed.
        parentPanel.findViewById(R.id.button1).setOnClickListener((v) -> {
            mD.dismiss();
            callbackListener.onClick(null,0);
        });
        parentPanel.findViewById(R.id.button2).setOnClickListener((v) -> {
            mD.dismiss();
            callbackListener.onClick(null,1);
        });
        mD.show();
    }


}
