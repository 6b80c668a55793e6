package com.elsaro.app.common;

import android.os.Environment;

import com.elsaro.app.Screens;
import com.welriza.android.common.utils.SpUtils;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric's application for tests: the app on a device with its SD card mounted, pointed by EnvMgr's
 * stored overrides at the backend replacement that the tests run in-process.
 */
public class TestMainApp extends MainApp {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String base = Screens.server().baseUrl();
		SpUtils.putString(this, "ENV_APPCTX", base);
		SpUtils.putString(this, "ENV_WEBSHOPCTX", base + "/webshop");
		SpUtils.putString(this, "ENV_SEARCHCTX", base);
		SpUtils.putString(this, "ENV_IMAGESERVERCTX", base + "/images");
		super.onCreate();
	}
}
