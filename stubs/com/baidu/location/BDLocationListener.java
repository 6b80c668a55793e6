// Stand-in for the Baidu location SDK (com.baidu.location, a device service): receives position reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
