// Stand-in for Umeng analytics settings (com.umeng.analytics.AnalyticsConfig): keeps the key and channel, sends nothing.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
	public static String appkey;
	public static String channel;

	public static void setAppkey(String key) {
		appkey = key;
		Log.i("Umeng", "appkey " + key);
	}

	public static void setChannel(String ch) {
		channel = ch;
		Log.i("Umeng", "channel " + ch);
	}
}
