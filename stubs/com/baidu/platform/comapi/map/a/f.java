// Stand-in for the Baidu map engine's POI overlay (com.baidu.platform.comapi.map.a.f): one layer.
package com.baidu.platform.comapi.map.a;

public class f {
	public int mLayerID;

	public f(c view) {
		mLayerID = view.a_4.a("poi");
	}
}
