/*
 * Shows a web page in a WebView set up from the fragment arguments: "title" for the toolbar, "url"
 * to load and an optional "fromClass". The WebViewClient shows the loading indicator from page
 * start to page finish, and it sends tel: links to the phone dialer instead of loading them. On
 * destroy the WebView is torn down. Then, if fromClass names a class that can be loaded, an
 * EventModel carrying that class is posted on the default EventBus.
 */
package com.pelmetor.app.dgw.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nt.app.uilib.BaseFragment;
import com.pelmetor.app.dgw.R;
import com.pelmetor.app.dgw.model.EventModel;

import de.greenrobot.event.EventBus;

public class WebViewFragment extends BaseFragment {

	
	private WebView webView;
	private String fromClass;

	@Override
	public void initView(View contentView, LayoutInflater inflater) {
		// Falls back to an empty title when no arguments were passed.
		getToolbar().setTitle(getArguments()!=null?getArguments().getString("title"):"");
		getToolbar().setBackButton(R.mipmap.icon_back_white);
		webView = (WebView) contentView.findViewById(R.id.webview);
		fromClass = getArguments().getString("fromClass");
		webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						showLoadImg();
					}
					
				
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						dismissLoadImg();
					}



					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// A tel: link opens the dialer with the number filled in. Returning true
						// keeps the WebView from trying to load it. Every other URL goes to the
						// default handling.
						if (url.startsWith("tel:")) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							return true;
						} else {
							return super.shouldOverrideUrlLoading(view, url);
						}
					}
		});

		WebSettings ws = webView.getSettings();
		
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(true);// 设置WebView可以放大缩小
		ws.setUseWideViewPort(true);// 设置支持双击放大，缩小
		// This later call overrides the earlier false, so built-in zoom controls end up enabled.
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptEnabled(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSupportMultipleWindows(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Every load goes to the network rather than the cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//  Android 5.x不允许一个网页从http访问https的资源或者反过来
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webView.loadUrl(getArguments().getString("url"));
	}
	



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes child views and clears history before destroy. The field is then set to null so
		// the destroyed WebView is not touched again.
		if (webView!=null) {
			webView.removeAllViews();
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
		EventBus.getDefault().unregister(this);
		if (!TextUtils.isEmpty(fromClass)) {
			try {
				EventModel eventModel = new EventModel();
				// If the name cannot be resolved, the exception is caught and printed, and no
				// event is posted.
				eventModel.fromClass = Class.forName(fromClass);
				EventBus.getDefault().post(eventModel);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}



	@Override
	public int layoutId() {
		return R.layout.webview;
	}
}
