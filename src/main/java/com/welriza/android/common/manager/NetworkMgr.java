/*
 * Answers whether the device has a connected network, and whether that network is WiFi. Both
 * questions are asked of the active network reported by ConnectivityManager.
 */
package com.welriza.android.common.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMgr {

	/**
	 * 当前是否有已连接的网络。
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Having an active network is not enough: it must also report that it is connected.
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络是否 WiFi。
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
