// Stand-in for Baidu push settings (com.baidu.android.pushservice.PushSettings).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
	public static boolean debugMode;

	public static void enableDebugMode(Context context, boolean debug) {
		debugMode = debug;
	}
}
