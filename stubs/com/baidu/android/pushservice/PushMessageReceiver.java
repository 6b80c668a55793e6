// Stand-in for Baidu push's receiver base (com.baidu.android.pushservice.PushMessageReceiver): the push service
// broadcasts its bind answer and messages to the app's receiver, which gets them through these callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		if ("bind".equals(method)) {
			onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"), intent.getStringExtra("userId"),
					intent.getStringExtra("channelId"), intent.getStringExtra("requestId"));
		} else if ("message".equals(method)) {
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom"));
		} else if ("notification".equals(method)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), intent.getStringExtra("custom"));
		}
	}
}
