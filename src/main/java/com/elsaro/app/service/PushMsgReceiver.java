/*
 * Receives push service callbacks and forwards each one to the app's BaiduMgr. A successful bind
 * stores the returned ids, incoming messages pass on with their custom content, and a clicked
 * notification passes on only its custom content.
 */
package com.elsaro.app.service;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.elsaro.app.common.MainApp;

/**
 * 百度推送的接收器：绑定结果、透传消息和通知点击交给 BaiduMgr。
 */
public class PushMsgReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Only errorCode 0 stores the ids; a failed bind is dropped here.
		if (errorCode == 0) {
			MainApp.getBaiduMgr().setBindInfo(appid, userId, channelId, requestId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		MainApp.getBaiduMgr().onMessage(context, message, customContentString);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		MainApp.getBaiduMgr().onNotificationClicked(context, customContentString);
	}
}
