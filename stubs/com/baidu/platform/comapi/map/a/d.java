// Stand-in for the Baidu map engine's node creator (com.baidu.platform.comapi.map.a.d) of a map view.
package com.baidu.platform.comapi.map.a;

import com.baidu.platform.comapi.map.base.h;

public class d implements h.a {
	final c view;

	public d(c view) {
		this.view = view;
	}
}
