// Stand-in for the Baidu map engine's native bridge (com.baidu.platform.comjni.map.basemap.a): no renderer; layers
// are only numbered, and geo/screen conversion is a plain linear mapping around a centre, answered as the engine's JSON.
package com.baidu.platform.comjni.map.basemap;

public class a {
	/** Geo centre (1e-6 degrees), the screen pixel it sits on, and 1e-6 degrees per pixel. */
	public int centerLon, centerLat, centerX, centerY;
	public double unitsPerPixel = 10;
	private int lastLayer;

	/** Adds a layer; answers its id. */
	public int a(int type, int flag, String name) {
		return ++lastLayer;
	}

	/** Shows or hides a layer. */
	public void a(int layerId, boolean show) {
	}

	/** Lets a layer take clicks. */
	public void b(int layerId, boolean clickable) {
	}

	/** Redraws a layer. */
	public void b(int layerId) {
	}

	/** Geo to screen. */
	public String b(int lon, int lat) {
		long x = centerX + Math.round((lon - centerLon) / unitsPerPixel);
		long y = centerY - Math.round((lat - centerLat) / unitsPerPixel);
		return "{\"scrx\":" + x + ",\"scry\":" + y + "}";
	}

	/** Screen to geo. */
	public String a(int x, int y) {
		long lon = centerLon + Math.round((x - centerX) * unitsPerPixel);
		long lat = centerLat - Math.round((y - centerY) * unitsPerPixel);
		return "{\"geox\":" + lon + ",\"geoy\":" + lat + "}";
	}
}
