// Stand-in for the Baidu map engine's geo point (com.baidu.platform.comapi.basestruct.GeoPoint), in 1e-6 degrees.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private int lat, lon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lon = longitudeE6;
	}

	public int getLatitudeE6() {
		return lat;
	}

	public int getLongitudeE6() {
		return lon;
	}

	public void setLatitudeE6(int latitudeE6) {
		lat = latitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		lon = longitudeE6;
	}
}
