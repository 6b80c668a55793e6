/*
 * Adapts the Baidu location listener so that subclasses decide, for each result, whether locating
 * should stop. Each location or POI result is passed to the matching abstract handler, and a true
 * return stops the stored LocationClient.
 */
package com.welriza.android.common.gps;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位侦听实现的抽象类,可在回调方法中添加自定义行为
 */
public abstract class AbstractBDLocListener implements BDLocationListener {
	/**
	 * Must be set before any handler returns true. BdLocUtils.getLoc(AbstractBDLocListener) sets
	 * it to the shared client.
	 */
	private LocationClient client;

	@Override
	public void onReceiveLocation(BDLocation location) {
		boolean res = onReceiveBdLoc(location);
		if (res)
			client.stop();
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		boolean res = onReceiveBdPoi(poiLocation);
		if (res)
			client.stop();
	}

	/**
	 * 处理百度地图位置
	 * 
	 * @param location
	 * @return 是否需要停止定位GPS
	 */
	public abstract boolean onReceiveBdLoc(BDLocation location);

	/**
	 * 处理百度地图poi信息
	 * 
	 * @param poiLocation
	 * @return 是否需要停止定位GPS
	 */
	public abstract boolean onReceiveBdPoi(BDLocation poiLocation);

	public LocationClient getClient() {
		return client;
	}

	public void setClient(LocationClient client) {
		this.client = client;
	}
}
