/*
 * A WebView subclass that, on construction, sets up JavaScript, zoom, caching and its own page
 * clients, registers itself with MainApp and exposes a JSMgr object to pages under the name "app".
 * Loads aimed at the app's own server hosts get identifying query parameters appended before
 * reaching the base WebView. Page progress, titles, QR results and activity results are passed on
 * to ICallback holders that the hosting screen sets. Native code calls back into the page by
 * loading "javascript:" URLs through the base loadUrl. Touch dispatch swallows a second finger-up
 * that comes within the double-tap timeout.
 */
package com.elsaro.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.manager.UserMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.manager.NetworkMgr;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.SpUtils;

import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyWebView extends WebView {

	private Context context;
	private JSMgr JSMgr;
	public static int ACTIVITY_RESULT = 1;
	/**
	 * Starts as the callback read from JSMgr during init; setICallback can replace it, and
	 * onActivityResult reports through it.
	 */
	private ICallback mICallback;
	/**
	 * Name of the page function that onCallback invokes; while blank, onCallback does nothing.
	 */
	private String onCallbackFunction;
	private WebSettings settings;
	private ZoomButtonsController zoomControll;
	
	private ICallback QRCodeCallback;
	
	public ICallback progressbar;

	private boolean returnClose = false;

	private WebviewAct.WebSetImpl webSetImpl;

	private ICallback titleCallback;
	
	public MyWebView(Context context) {
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void init() {
		MainApp.setMyWebView(this);
		JSMgr = new JSMgr(context);
		mICallback = JSMgr.mICallback;
		
		// Pages reach JSMgr's exposed methods through the global "app" object.
		addJavascriptInterface(JSMgr, "app");
		settings = getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// On Honeycomb and later, pinch zoom stays on but the on-screen buttons are hidden; older
		// versions fetch the zoom controller by reflection instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setBuiltInZoomControls(true);
			settings.setDisplayZoomControls(false);
		} else {
			this.getControlls();
		}
		
		//设置初始缩放比例为25%
		this.setInitialScale(25);

		// 设置缓存
		settings.setDomStorageEnabled(true);
		// 1024*1024*8 = 8,388,608 bytes, an 8 MB application cache limit.
		settings.setAppCacheMaxSize(1024*1024*8);
		String cacheDirPath = context.getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(cacheDirPath);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		// The cache mode is chosen once, at construction: online uses normal HTTP caching, offline
		// serves cached copies even when stale.
		if (NetworkMgr.isNetworkAvailable(getContext())) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		this.setClient();
		this.removeSessionCookie();
		Log.d("dev", "MyWebView.init()");
	}

	// 注销时去除Cookie中的会话Cookie
	private void removeSessionCookie() {
		try {
			// The flag is stored as a string and defaults to "false". It is reset before clearing,
			// so session cookies are removed once per logout rather than on every new view.
			if ("true".equalsIgnoreCase(SpUtils.getString(getContext(), UserMgr.LOGOUTKEY, "false"))) {
				SpUtils.putString(getContext(), UserMgr.LOGOUTKEY, "false");
				CookieSyncManager.createInstance(getContext());
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.removeSessionCookie();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMyTitle(String titleStr) {
		if (titleCallback != null) {
			titleCallback.onCallback(titleStr);
		}
	}

	private void getControlls() {
		try {
			Class<?> webview = Class.forName("android.webkit.WebView");
			Method method = webview.getMethod("getZoomButtonsController");
			// On any reflection failure the stack trace is printed and zoomControll stays null.
			zoomControll = (ZoomButtonsController) method.invoke(this,
					new Object[] { true });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void setClient(){
		this.setWebViewClient(new MyWebViewClient());
		this.setWebChromeClient(new MyWebChromeClient());
	}
	
	private class MyWebChromeClient extends WebChromeClient{
		
		@Override
		public View getVideoLoadingProgressView() {
			return super.getVideoLoadingProgressView();
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress values (0–100) go to the callback unchanged, before the base handling.
			if (progressbar != null) {
				progressbar.onCallback(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links are reloaded through the view's own loadUrl, so in this class they pass
			// through the parameter-appending override. Returning true stops the default load.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with HTML stored in preferences, or with an empty page when
			// none is saved.
			String errrorStr = SpUtils.getString(getContext(), "MyWebView_onReceivedError", "");
			view.loadData(errrorStr, "text/html", "UTF-8");
		}
	}

	public void callback(String fun) {
		try {
			if (StringUtils.isNotBlank(fun)) {
				// fun must be a complete JavaScript expression. super.loadUrl skips the app-server
				// parameter appending.
				String url = "javascript:" + fun;
				super.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** WebView 回调方法封装 */
	public void onCallback(String data) {
		try {
			if (StringUtils.isNotBlank(onCallbackFunction)) {
				// For example, onCallbackFunction "done" with data "ok" loads
				// "javascript:done('ok')".
				String url = "javascript:" + onCallbackFunction
						+ "('" + data + "')";
				super.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getOnCallbackFunction() {
		return onCallbackFunction;
	}

	public void setOnCallbackFunction(String onCallbackFunction) {
		this.onCallbackFunction = onCallbackFunction;
	}

	/** load url 增加 appId 和 clientId，只发给本应用的服务器 */
	@Override
	public void loadUrl(String url) {
		if (url != null && isAppServer(url)) {
			// 增加参数
			if (url.indexOf("?") == -1) {
				url += "?";
			} else {
				url += "&";
			}
			url += "appId=" + MainApp.appId;
			url += "&clientId=" + MainApp.getSecretMgr().getClientId();
			url += "&os=A";
			//获取版本编号
			try {
				// If the package lookup fails, only the vc parameter is left out.
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				if(info!=null){
					int curVersionCode = info.versionCode;
					url+="&vc="+curVersionCode;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.loadUrl(url);
	}

	// 地址的主机是否为本应用的服务器（app、商城、图片、车友服务）
	private boolean isAppServer(String url) {
		// Only host names are compared, so scheme, port and path are ignored. URLs without a host,
		// such as "javascript:" ones, give a null host and never match.
		String host = Uri.parse(url).getHost();
		for (String ctx : new String[] { EnvMgr.getAppCtx(), EnvMgr.getWebShopCtx(), EnvMgr.getImageServerCtx(), EnvMgr.getCarFriendServerCtx() }) {
			if (host != null && host.equals(Uri.parse(ctx).getHost())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing until setWebSetImpl has supplied a handler.
	 */
	public void setBarRightIcon(String imgUrl, JSONObject json) {
		if (webSetImpl != null) {
			webSetImpl.setBarRight(imgUrl, json);
		}
	}

	public void setWebSetImpl(WebviewAct.WebSetImpl setImpl) {
		this.webSetImpl = setImpl;
	}

	public void setCookie(String url) {

		try {
			// Copies the cookies held by HttpUtils into the WebView cookie store for the given
			// url, syncing after each one. A null list leaves the store unchanged.
			List<HttpCookie> cookieList = HttpUtils.getCookies();
			if (cookieList != null) {
				CookieSyncManager.createInstance(getContext());
				CookieManager cookieManager = CookieManager.getInstance();
				String value = "";
				for (HttpCookie cookie : cookieList) {
					value = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					cookieManager.setCookie(url, value);
					CookieSyncManager.getInstance().sync();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Time of the last finger-up in milliseconds. It starts at 0 so the first tap is always
	 * dispatched.
	 */
	long preTouchTime = 0;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result=false;
		if(ev.getAction()==MotionEvent.ACTION_UP){
			long curTouchTime = System.currentTimeMillis();
			// If the timeout were 300 ms, finger-ups at 1000 and 1200 would differ by 200, so the
			// second is consumed and never reaches the page. Because preTouchTime updates even for
			// swallowed taps, a third at 1400 is swallowed too.
			if(curTouchTime-preTouchTime<=ViewConfiguration.getDoubleTapTimeout()){
				result  = true;
			}else{
				result=super.dispatchTouchEvent(ev);
			}
			preTouchTime = curTouchTime;
		}else{
			result=super.dispatchTouchEvent(ev);
		}
		return result;
	}
	

	public void setTitleCallback(ICallback titleCallback) {
		this.titleCallback = titleCallback;
	}

	public boolean isReturnClose() {
		return returnClose;
	}

	public void setReturnClose(boolean returnClose) {
		this.returnClose = returnClose;
	}

	/**
	 * The scanned content is forwarded only if setQRCodeCallback has supplied a handler.
	 */
	public void QRCodeCallback(String content) {
		if (QRCodeCallback != null) {
			QRCodeCallback.onCallback(content);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (mICallback != null) {
				// A null Intent is reported as an empty string. Otherwise Intent.toString() is
				// sent, tagged with ACTIVITY_RESULT as the first argument.
				String dataInfo="";
				if(data!=null){
					dataInfo=data.toString();
				}
				mICallback.onCallback(MyWebView.ACTIVITY_RESULT, requestCode, resultCode,dataInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setQRCodeCallback(ICallback callback) {
		this.QRCodeCallback = callback;
	}

	public void setICallback(ICallback mICallback) {
		this.mICallback = mICallback;
	}
}
