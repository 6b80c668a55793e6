/*
 * A base activity that finishes itself when an "ExitApp" broadcast arrives. Exit() sends that
 * broadcast and then finishes the caller, so every subclass instance that has been resumed and has
 * not yet received the broadcast closes. The receiver is registered in onResume and unregistered
 * either on receipt or in onDestroy.
 */
package com.elsaro.app.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BaseActivity extends Activity {

	/**
	 * Static, so it is shared by all subclasses and holds the class of whichever one resumed last.
	 */
	protected static String TAG = "";
	private boolean isRegister = false;

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			BaseActivity.this.unregisterReceiver(this);

		}
	};

	@Override
	public void onDestroy() {
		// isRegister stays true after the receiver unregisters itself, so this second unregister
		// can throw; the catch only logs it.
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
