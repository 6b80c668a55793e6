/*
 * Shows the page named by the intent's "url" extra in a MyWebView. The title starts from the
 * "title" extra and is then replaced by the page's own title, and a strip progress bar follows the
 * page's load progress. The back key and the return button step back through the web history
 * unless the web view asks to close on return. The top-right button reloads the page by default,
 * and WebSetImpl lets the page swap it for an image that opens a path through JSMgr. Scan results
 * and other activity results are passed on to the web view.
 */
package com.elsaro.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSONObject;
import com.nortevia.zxing.CaptureActivity;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.view.MyWebView;
import com.elsaro.app.view.StripProgressBar;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageCacheUtils;

import org.apache.commons.lang3.StringUtils;

@SuppressLint({ "JavascriptInterface", "NewApi" })
public class WebviewAct extends BaseActionBarReturnAct {
	// Request code that onActivityResult matches, together with CaptureActivity.RESULT_CODE, to
	// treat a result as a scan.
	public static int REQUESTCODE = 1800;
	private String url;
	private String title;
	private MyWebView mWebView;
	private PopupMenu mPopupMenu;
	private boolean syncCookie;
	private StripProgressBar progressBar;
	private JSMgr jsMgr;
	private View rightView;

	// Called by MyWebView when the page title changes. It shows the first value passed as the title.
	private ICallback titleCallback = new ICallback() {

		@Override
		public void onCallback(Object... params) {
			try {
				if (params != null && params.length > 0) {
					String title = params[0] + "";
					setTitle(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Reads the first value as an int: 100 hides the bar, and any other value shows the bar if it
	// is hidden and sets it, e.g. "45" shows the bar at 45; a non-numeric value throws inside the
	// try and changes nothing.
	public ICallback progressbar = new ICallback() {

		@Override
		public void onCallback(Object... paramss) {
			try {
				if (paramss != null && paramss.length > 0) {
					int newProgress = Integer.parseInt("" + paramss[0]);
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
						progressBar.setProgress(newProgress);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview_view);

		// 获取Bundle数据
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
			syncCookie = bundle.getBoolean("syncCookie", false);
		}

		if (url == null || url.isEmpty()) {
			this.finish();
		}

		mWebView = (MyWebView) this.findViewById(R.id.MyWebView);
		progressBar = (StripProgressBar) findViewById(R.id.StripProgressBar);

		// Cookies for url are set only when the caller passed syncCookie true, and before the
		// first loadUrl below.
		if (syncCookie) {
			mWebView.setCookie(url);
		}

		// Both callbacks are attached before the first loadUrl, so progress and title updates from
		// that load reach this screen.
		mWebView.progressbar = progressbar;
		mWebView.setTitleCallback(titleCallback);
		mWebView.loadUrl(url);
		setTitle(title);
		// Kept in a field so setBarRight can attach its click listener to it later.
		rightView = createRightView(R.drawable.refresh_icon);

		jsMgr = new JSMgr(this);

		mWebView.setWebSetImpl(webSetImpl);
	}

	// The page back in front is the one the bridge acts on.
	@Override
	protected void onResume() {
		super.onResume();
		MainApp.setMyWebView(mWebView);
	}

	@Override
	public void onConfirmClick(View v) {
		mWebView.loadUrl(url);
	}

	@Override
	public void onReturnClick(View v) {
		// History is walked only when the web view does not ask to close on return.
		if (!mWebView.isReturnClose()) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				this.finish();
			}
		} else {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// When the web view asks to close on return, any key, not just back, finishes the screen
		// and returns false.
		if (mWebView.isReturnClose()) {
			this.finish();
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		}

		return ret;
	}

	@SuppressLint("NewApi")
	private void showPopup(View v) {
		// The menu is built once and stays anchored to the view passed on the first call; later
		// calls only show it again.
		if (mPopupMenu == null) {
			mPopupMenu = new PopupMenu(this, v);

			MenuInflater inflater = mPopupMenu.getMenuInflater();
			inflater.inflate(R.menu.webview_menu, mPopupMenu.getMenu());

			mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					switch (item.getItemId()) {
					// 刷新
					case R.id.refresh:
						mWebView.loadUrl(url);
						break;

					// 用浏览器
					case R.id.other:
						// Opens the same starting url in whatever app handles ACTION_VIEW for it.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						break;
					default:
						break;
					}
					return false;
				}
			});
		}

		mPopupMenu.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scan result carries a "result" extra here; it goes first to the QR code manager
		// and then to the web view.
		if (requestCode == REQUESTCODE && resultCode == CaptureActivity.RESULT_CODE) {
			String scanResult = data.getExtras().getString("result");
			MainApp.getQrCodeMgr().action(scanResult);
			mWebView.QRCodeCallback(scanResult);
		}
		// Every result, scan or not, is also forwarded to the web view.
		mWebView.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置右上角按钮：有图片地址时加载图片并点击跳转，否则显示刷新图标
	 */
	private WebSetImpl webSetImpl = new WebSetImpl() {

		@Override
		public void setBarRight(String barUrl, final JSONObject obj) {
			if(StringUtils.isNotBlank(barUrl)){
				ImageReq.OnImagesCacheCallBack onImagesCacheCallBack=new ImageReq.OnImagesCacheCallBack() {

					@Override
					public void onFailed() {

					}

					@Override
					public void onCallBack(ImageView containImagView, Bitmap bitmap) {
						if(bitmap!=null){
							setRightText(bitmap);
						}
					}
				};
				ImageCacheUtils.cache(WebviewAct.this, barUrl, onImagesCacheCallBack);
				rightView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String path=obj.getString("PATH");
						jsMgr.toAct(path,obj);
					}
				});
			} else {
				rightView = createRightView(R.drawable.refresh_icon);
				rightView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onConfirmClick(v);
					}
				});
			}
		}
	};
	
	// Callback MyWebView uses to set the top-right button from page content.
	public interface WebSetImpl{
		void setBarRight(String barUrl,final JSONObject obj);
	}
}
