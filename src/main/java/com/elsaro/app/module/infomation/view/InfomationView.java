/*
 * Shows a web page in a pull-to-refresh scroll view, with a strip progress bar that tracks
 * loading. init wires the WebView's progress callback, link handling and long-press handling,
 * loads the page once, and makes loadDate the refresh action. loadDate picks a cache mode from the
 * network state, builds the URL from a stored or default base plus appId and clientId, and ends
 * the refresh gesture.
 */
package com.elsaro.app.module.infomation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.view.MyWebView;
import com.elsaro.app.view.StripProgressBar;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.manager.NetworkMgr;
import com.welriza.android.common.utils.SpUtils;
import com.welriza.android.common.widget.scrollView.MyPullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.apache.commons.lang3.StringUtils;

public class InfomationView extends FrameLayout {
	private Context context;
	private MyWebView webView;
	private StripProgressBar progressBar;
	private WebSettings webseting;
	private MyPullToRefreshScrollView mPullRefreshScrollView;

	public InfomationView(Context context) {
		this(context, null);

	}

	public InfomationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.infomation_view, this);
		this.webView=(MyWebView)findViewById(R.id.MyWebView);
		this.progressBar=(StripProgressBar)findViewById(R.id.StripProgressBar);
		this.webseting=webView.getSettings();
		// The progressbar field is already set at this point, because field initialisers run right
		// after super() and before the constructor body calls init().
		webView.progressbar=progressbar;
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,		
					String url) {
				// 拦截页面内的跳转，不在WebView中打开
				return true;
			}
		});
		// Returning true consumes every long press, so the WebView's own long-press handling does
		// not run.
		webView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		EnvMgr.getCarFriendServerCtx();
		LogMgr.getInstance(getContext()).logClientInfo("InfomationView");
		
		// This first load runs before mPullRefreshScrollView is assigned, which is why loadDate
		// null-checks it.
		loadDate();

		mPullRefreshScrollView = (MyPullToRefreshScrollView) findViewById(R.id.refresh_view);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadDate();
					}

				});
		
	}
	
	public ICallback progressbar =new ICallback() {
		
		@Override
		public void onCallback(Object... objs) {
			try{
				if(objs!=null&&objs.length>0){
					// Concatenating with an empty string accepts either an Integer or a String.
					// For example, 40 shows the bar at 40, 100 hides it, and a non-numeric value
					// throws into the catch below.
					int  i=Integer.parseInt(""+objs[0]);
					if(i==100){
						progressBar.setVisibility(View.GONE);
					}else{
						if(progressBar.getVisibility()==View.GONE){
							progressBar.setVisibility(View.VISIBLE);
						}
					   progressBar.setProgress(i);
					}
					
					Log.i("InfomationView", "....."+i);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 
   
	

	public void loadDate() {
		try {
			// When online, pages load normally; when offline, cached copies are preferred even if
			// stale, so a page seen before can still show.
			if(webseting!=null){
				if(NetworkMgr.isNetworkAvailable(getContext())){
					this.webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
				}else{
					this.webseting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				}
			}
			String url=SpUtils.getString(getContext(), "CarFriendServerCtx");
			if(StringUtils.isBlank(url)){
				url=EnvMgr.getCarFriendServerCtx();
			}
			// The query string is joined correctly either way: a/b?x=1 becomes
			// a/b?x=1&appId=..&clientId=.., while a/b becomes a/b?appId=..&clientId=...
			if(url.indexOf("?")!=-1){
				url+="&";
			}else{
				url+="?";
			}
			url+="appId="+MainApp.appId;
			url+="&clientId="+MainApp.getSecretMgr().getClientId();
			webView.loadUrl(url);
			// Ends the refresh spinner as soon as the load is requested, not when the page
			// finishes.
			if (mPullRefreshScrollView != null) {
				mPullRefreshScrollView.onRefreshComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
