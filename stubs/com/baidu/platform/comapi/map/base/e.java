// Stand-in for the Baidu map engine's map controller (com.baidu.platform.comapi.map.base.e): owns the engine bridge.
package com.baidu.platform.comapi.map.base;

public class e {
	public enum a {
		DEFAULT
	}

	/** Layer id of the POI overlay. */
	public int a_4;
	private a mode;
	private final com.baidu.platform.comjni.map.basemap.a engine = new com.baidu.platform.comjni.map.basemap.a();

	/** Adds a named layer; 0 means refused. */
	public int a(String name) {
		return engine.a(0, 0, name);
	}

	public void a(a mapMode) {
		mode = mapMode;
	}

	public com.baidu.platform.comjni.map.basemap.a b() {
		return engine;
	}

	/** Meters per pixel at the equator (1e-6 degree of longitude is 0.1113195 m there). */
	public double c() {
		return engine.unitsPerPixel * 0.1113195;
	}
}
