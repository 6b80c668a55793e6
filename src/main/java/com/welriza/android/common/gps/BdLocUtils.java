/*
 * Wraps one shared Baidu LocationClient. The first getInstance call builds it from the context and
 * key stored by init, with GPS on, bd09ll coordinates, full addresses, scan span 0 and up to five
 * POIs within 500. getLoc swaps in the caller's listener, updates the scan span, starts the client
 * if needed and requests a location.
 */
package com.welriza.android.common.gps;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度地图helper
 */
public class BdLocUtils {
	private LocationClient mLocClient;

	/**
	 * 百度地图上下文
	 */
	private static Context myContext;
	private static volatile BdLocUtils instance;
	/**
	 * 百度地图密钥
	 */
	private static String baiduKey;

	/**
	 * Must run before the first getInstance call, because the constructor reads these fields;
	 * later calls don't change a client that is already built.
	 */
	public static void init(Context context, String baiduKey) {
		BdLocUtils.myContext = context;
		BdLocUtils.baiduKey = baiduKey;
	}

	/**
	 * 上次使用的定位侦听
	 */
	private BDLocationListener lastListener;

	private BdLocUtils() {
		mLocClient = new LocationClient(myContext);
		mLocClient.setAK(baiduKey);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 默认值openGps=false
		option.setAddrType("all");
		// 可选，设置返回经纬度坐标类型，默认gcj02
		option.setCoorType("bd09ll");
		// 设置扫描间隔
		option.setScanSpan(0);
		option.disableCache(true);
		// 设置poi查询个数:
		option.setPoiNumber(5);
		option.setPoiDistance(500f);
		option.setPoiExtraInfo(true);
		mLocClient.setLocOption(option);
	}

	public static BdLocUtils getInstance() {
		if (instance == null)
			synchronized (BdLocUtils.class) {
				if (instance == null) {
					instance = new BdLocUtils();
				}
			}

		return instance;
	}

	/**
	 * 获取地址
	 * 
	 * @param listener
	 */
	public static void getLoc(AbstractBDLocListener listener) {
		// Gives the listener the client so it can stop locating itself, then requests with scan
		// span 0.
		listener.setClient(getInstance().mLocClient);
		getLoc(listener, 0);
	}

	/**
	 * 获取地址
	 * 
	 * @param listener
	 */
	public static void getLoc(BDLocationListener listener, Integer scanSpan) {
		BdLocUtils helper = getInstance();
		LocationClientOption option = helper.mLocClient.getLocOption();
		// 设置扫描间隔
		if (scanSpan != null && !scanSpan.equals(option.getScanSpan())) {
			if (helper.mLocClient.isStarted()) {
				helper.mLocClient.stop();
			}
			option.setScanSpan(scanSpan);
		}
		// Only the most recent listener stays registered, so an earlier listener stops getting
		// results.
		if (helper.lastListener != null)
			helper.mLocClient.unRegisterLocationListener(helper.lastListener);
		helper.lastListener = listener;
		helper.mLocClient.registerLocationListener(listener);
		if (!helper.mLocClient.isStarted()) {
			helper.mLocClient.start();
		}
		helper.mLocClient.requestLocation();
	}

	/**
	 * 启动定位
	 */
	public static void start() {
		if (!getInstance().mLocClient.isStarted())
			getInstance().mLocClient.start();
	}

	/**
	 * 关闭定位
	 */
	public static void stop() {
		if (getInstance().mLocClient.isStarted())
			getInstance().mLocClient.stop();
	}
}
