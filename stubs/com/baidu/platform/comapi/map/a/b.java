// Stand-in for the Baidu map engine's compass overlay (com.baidu.platform.comapi.map.a.b): keeps its layer and data.
package com.baidu.platform.comapi.map.a;

public class b {
	final int type;
	int layerId;
	com.baidu.platform.comjni.map.basemap.a engine;
	String data;

	public b(int type) {
		this.type = type;
	}

	public void a(int id, com.baidu.platform.comjni.map.basemap.a engine) {
		layerId = id;
		this.engine = engine;
	}

	public void a(String json) {
		data = json;
	}

	/** Asks the engine to redraw the layer. */
	public void c() {
		engine.b(layerId);
	}
}
