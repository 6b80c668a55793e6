// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): each event is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Umeng times and uploads sessions and pages; nothing here does.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
		Log.i("Umeng", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("Umeng", "onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		Log.i("Umeng", "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i("Umeng", "onPageEnd " + page);
	}
}
