/*
 * Thin wrapper around Umeng analytics. init sets the app key from EnvMgr and uses MainApp.appId as
 * the channel. The other methods forward lifecycle and page events to MobclickAgent, and every
 * page event is reported under the single name "MainScreen".
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.elsaro.app.common.MainApp;
import com.welriza.android.common.manager.BaseMgr;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class UmengMgr extends BaseMgr {
	public UmengMgr(Context context){
		super(context);
	}
	
	public void init(){
        String appkey = EnvMgr.getUmengKey();
        AnalyticsConfig.setAppkey(appkey);
        AnalyticsConfig.setChannel(MainApp.appId);
	}
	public void onResume(Context context){
		MobclickAgent.onResume(context);
	}
	public void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
	public void onPageStart(){
        MobclickAgent.onPageStart("MainScreen"); //统计页面
	}
    public void onPageEnd(){
        MobclickAgent.onPageEnd("MainScreen");
	}
}
