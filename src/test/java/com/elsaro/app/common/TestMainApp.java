package com.elsaro.app.common;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** Robolectric's application for tests: the app as a device with its SD card mounted runs it. */
public class TestMainApp extends MainApp {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
