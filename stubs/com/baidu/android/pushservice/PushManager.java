// Stand-in for Baidu push (com.baidu.android.pushservice.PushManager): no push server; it records that binding
// was asked (key, LBS, notification builder, tags) so a test can read it, and never calls back with a bind.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	public static String apiKey;
	public static boolean lbsEnabled;
	public static CustomPushNotificationBuilder notificationBuilder;
	public static List<String> tags = new ArrayList<String>();

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
		Log.i("Push", "startWork " + loginType + " " + key);
	}

	public static void enableLbs(Context context) {
		lbsEnabled = true;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public static void setTags(Context context, List<String> list) {
		tags = new ArrayList<String>(list);
		Log.i("Push", "setTags " + list);
	}
}
