/*
 * Collects device identifiers, screen size and build details when the manager is built, keeps them
 * in memory and saves them as JSON in shared preferences under one fixed key. The constructor
 * calls initDevice, which fills a fresh object and hands it to setDeviceInfo for storage.
 */
package com.welriza.android.common.manager;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.welriza.android.common.pojo.DeviceInfo;
import com.welriza.android.common.utils.SpUtils;

public class DeviceMgr extends BaseMgr {

	private Context context;
	private final String SHARESTORE_DEVICE = "sharestore_device";
	private DeviceInfo deviceInfo;

	public DeviceMgr(Context context) {
		super(context);
		this.context = context;
		// Runs during construction, so getDeviceInfo returns a filled object as soon as the
		// manager exists.
		initDevice();
	}

	public void initDevice() {
		DeviceInfo deviceInfo = new DeviceInfo();

		TelephonyManager tm = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId(); // 取出IMEI
		String imsi = tm.getSubscriberId(); // 取出IMSI

		DisplayMetrics dm = new DisplayMetrics();
		// Copies the resource metrics into a new object instead of keeping a reference to the
		// shared one.
		dm.setTo(this.context.getResources().getDisplayMetrics());

		deviceInfo.setImei(imei);
		deviceInfo.setImsi(imsi);

		deviceInfo.setHeigthPixles(dm.heightPixels);
		deviceInfo.setWidthPixles(dm.widthPixels);
		deviceInfo.setModel(android.os.Build.MODEL); // 手机型号
		deviceInfo.setRelease(android.os.Build.VERSION.RELEASE); // 系统版本
		deviceInfo.setSdk(android.os.Build.VERSION.SDK);// sdk
		deviceInfo.setManufacturer(android.os.Build.MANUFACTURER);// 制造商

		this.deviceInfo = deviceInfo;
		// Assigns the field again and persists the JSON; each call rewrites the stored value.
		setDeviceInfo(deviceInfo);
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
		// Writes through the static context from BaseMgr, which the most recently built manager
		// set; that need not be this instance's context.
		SpUtils.putString(myContext, SHARESTORE_DEVICE,
				JSONObject.toJSONString(this.deviceInfo));
	}

}
