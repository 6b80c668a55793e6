package com.welriza.android.common.gps;

import com.welriza.android.common.pojo.LocationInfo;

/**
 * 
 * 定位侦听
 */
public interface OnLocationChangeListener {
	/**
	 * 定位结果回调方法
	 *
	 * @param gpsLocation
	 */
	public void locationChanged(LocationInfo gpsLocation);
}
