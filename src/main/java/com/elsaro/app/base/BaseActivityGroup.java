/*
 * An ActivityGroup base with the same exit mechanism as BaseActivity. Exit() broadcasts "ExitApp"
 * and finishes the caller. Each resumed instance listens for that broadcast, finishes when it
 * arrives and unregisters its receiver. Any receiver still registered is removed in onDestroy, and
 * a failure to unregister is only logged.
 */
package com.elsaro.app.base;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BaseActivityGroup extends ActivityGroup {

	/**
	 * Static, so one value is shared by all subclasses and set to the class that resumed last.
	 */
	protected static String TAG = "";
	private boolean isRegister = false;

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			BaseActivityGroup.this.unregisterReceiver(this);

		}
	};

	@Override
	public void onDestroy() {
		// The receiver may already have unregistered itself in onReceive while isRegister is still
		// true, which is why the call is wrapped in a try.
		if (broadcastReceiver != null && isRegister) {
			try {
				unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				Log.d("unregisterReceiver", e.getMessage());
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		TAG = getClass().toString();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitApp");
		this.registerReceiver(broadcastReceiver, intentFilter);
		isRegister = true;
	}

	protected void Exit() {
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		sendBroadcast(intent);
		finish();
	}

}
