// Stand-in for the Baidu location SDK (com.baidu.location, a device service): request options.
// Only the scan span changes what the stand-in client does; the rest is kept as given.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps, disableCache, poiExtraInfo;
	private String addrType, coorType;
	private int scanSpan, poiNumber;
	private float poiDistance;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Below 1000 ms: one report per request; otherwise a report every scanSpan ms while started. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
