/*
 * Sets up the Baidu push service, tags the device with the app id, reacts to pushed command
 * messages and notification clicks, and reports binding ids to the app server. initBaiduMessage
 * starts the service only while no bind is recorded. setBindInfo stores the returned ids as JSON,
 * posts them through bindUser and then writes the "ok" flag to default shared preferences, so
 * later launches skip startWork. A notification click turns its custom JSON into Bundle extras and
 * opens HomeAct.
 */
package com.elsaro.app.manager;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.home.activity.HomeAct;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BaiduMgr extends BaseMgr {

	/**
	 * Preference key holding "ok" or "not", written by setBind and read by hasBind.
	 */
	private String BINDKEY_SHARE = "bind_flag";
	
	public BaiduMgr(Context context) {
		super(context);
	}

	/**
	 * 初始化推送相关服务
	 */
	public void initBaiduMessage(Context context) {
		
		LogMgr.getInstance(myContext).logClientInfo("BaiduMgr_initBaiduMessage");
		// 启动服务，绑定appid
		if(!hasBind(myContext)){
			String appKey = EnvMgr.getEnvProp("baidu.key", "");
			PushManager.startWork(myContext, PushConstants.LOGIN_TYPE_API_KEY,
					EnvMgr.getEnvProp("baidu.key", ""));
			PushManager.enableLbs(myContext);
		}
		// 自定义通知栏布局
		Resources resource = context.getResources();
		String pkgName = context.getPackageName();
		// Layout and view ids are looked up by name at runtime; getIdentifier returns 0 for any
		// name missing from the package.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier("notification_custom_builder", "layout",
						pkgName), resource.getIdentifier("notification_icon",
						"id", pkgName), resource.getIdentifier(
						"notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(context.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(R.drawable.ic_launcher);
		PushManager.setNotificationBuilder(context, 1, cBuilder);

		PushSettings.enableDebugMode(context, true);
		setTag();
	}

	/**
	 * The list holds MainApp.appId only when it is not blank; otherwise an empty list is sent.
	 */
	public void setTag(){
		List<String> tags = new ArrayList<String>();
		
		
		String appId = MainApp.appId;
		if (StringUtils.isNotBlank(appId)) {
			tags.add(appId);
		}

		PushManager.setTags(myContext, tags);
	}
	
	/**
	 * Commands match case-insensitively; null and any other text are ignored.
	 */
	public void onMessage(Context context, String message, String customContentString) {
		//广播的命令
		if(message!=null&&message.equalsIgnoreCase("CLW_UPDATECONFIG")){
			MainApp.getUpdateConfigMgr().checkUpdate();
		}else if(message!=null&&message.equalsIgnoreCase("CLW_UPDATE")){
			UpdateVersionMgr.getInstance(context.getApplicationContext()).checkVersion(false);
		}
	}
	
	/**
	 * HomeAct opens even when the content is empty or not valid JSON, then with no extras.
	 */
	public void onNotificationClicked(Context context, String customContentString) {
		
		new JSMgr(context);
		
		JSONObject jo = null;
		Bundle bundle=new Bundle();
		String jumpUrl=null;
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				jo = JSONObject.parseObject(customContentString);
				if(jo!=null){
					setBundle(context, bundle, jo);
					jumpUrl = jo.getString("PATH");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// Starting from the application context needs NEW_TASK; SINGLE_TOP reuses HomeAct when it
		// is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(context.getApplicationContext(), HomeAct.class);
		context.getApplicationContext().startActivity(intent);
		
		if(StringUtils.isNotBlank(jumpUrl)){
		}
		
	}
	
	//将推送参数写入Bundle
	private void setBundle(Context context,Bundle bundle,JSONObject jo) {
		JSMgr jsMgr=new JSMgr(context);
		if (jo!=null) {
			String webParams="";
			//解析JSON
			Iterator<String> iterator = jo.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = jo.getString(key);
				value=jsMgr.setValue(value);
				jsMgr.setBundle(bundle, key, value);
				webParams+=key+"="+value+"&";
			}
			bundle.putString("webParams", webParams);
		}
	}
	
	//设值bind 有无
	public void setBind(Context context,boolean flag) {
		
		String bindKey = "not";
		if (flag) {
			bindKey = "ok";
		} 
		
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(BINDKEY_SHARE, bindKey);
		editor.commit();
	}
	
	//获取 bind有无
	public boolean hasBind(Context context) {

		SharedPreferences share = PreferenceManager
				.getDefaultSharedPreferences(context);
		String bindKey = share.getString(BINDKEY_SHARE,
				"");
		if ("ok".equalsIgnoreCase(bindKey)) {
			return true;
		} else {
			return false;
		}
	}
	
	//接受 bind 信息
	public void setBindInfo(String appid, String userId, String channelId,
			String requestId){
		JSONObject bind = new JSONObject();
		bind.put("appid", appid);
		bind.put("userId", userId);
		bind.put("channelId", channelId);
		bind.put("requestId", requestId);
		SpUtils.putJson(myContext, "BAIDU_BIND_INFO", bind);
		bindUser();
		setBind(myContext, true);
	}
	
	//bind 
	public void bindUser(){
		try {
			JSONObject bind = (JSONObject) SpUtils.getJson(myContext, "BAIDU_BIND_INFO");
			if(bind!=null){
				String appid = bind.getString("appid");
				String userId = bind.getString("userId");
				String channelId = bind.getString("channelId");
				String requestId = bind.getString("requestId");
				
				// getClientId creates and persists an id on its first call.
				String clientId = EnvMgr.getClientId();
				
				String imei = MainApp.getDeviceMgr().getDeviceInfo().getImei();
				
				HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/baiduBind.do");
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("baiduAppid", appid);
				params.put("baiduUserId", userId);
				params.put("baiduChannelId", channelId);
				params.put("baiduRequestId", requestId);
				params.put("clientId", clientId);
				params.put("imei", imei);
				params.put("appId", MainApp.appId);
				params.put("client", "nortevia");
				
				req.setParams(params);
				
				HttpUtils.post(myContext, req, null);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
