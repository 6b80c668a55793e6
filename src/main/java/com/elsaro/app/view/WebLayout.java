/*
 * Hosts one MyWebView filling a FrameLayout and keeps its settings. Each load first picks the
 * cache mode from the current network state (normal loading online, cached copies offline), then
 * goes through MyWebView's parameter-adding loadUrl.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.welriza.android.common.manager.NetworkMgr;

public class WebLayout extends FrameLayout{

	private MyWebView webView;
	private WebSettings webseting;
	public WebLayout(Context context) {
		this(context, null);
	}

	public WebLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new MyWebView(getContext());
		webseting = webView.getSettings();
		addView(webView);
	}
	
	public void loadUrl(String url){
		if (webseting != null) {
			if (NetworkMgr.isNetworkAvailable(getContext())) {
				webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webseting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
		}
		webView.loadUrl(url);
	}

}
