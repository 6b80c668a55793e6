// Stand-in for Baidu push (com.baidu.android.pushservice.PushManager): no push server; it records what was asked
// (key, LBS, notification builder, tags) and answers startWork as the service does, with a bind broadcast (new
// user and channel ids) to the app's PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
	public static String apiKey;
	public static boolean lbsEnabled;
	public static CustomPushNotificationBuilder notificationBuilder;
	public static List<String> tags = new ArrayList<String>();

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
		Log.i("Push", "startWork " + loginType + " " + key);
		String id = UUID.randomUUID().toString().replace("-", "");
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName()).putExtra("method", "bind")
				.putExtra("appid", key).putExtra("userId", id.substring(0, 16)).putExtra("channelId", id.substring(16))
				.putExtra("requestId", Long.toString(System.currentTimeMillis())));
	}

	public static void enableLbs(Context context) {
		lbsEnabled = true;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public static void setTags(Context context, List<String> list) {
		// Only recorded here; the Baidu service also answers through the receiver's onSetTags,
		// which this stub never calls.
		tags = new ArrayList<String>(list);
		Log.i("Push", "setTags " + list);
	}
}
