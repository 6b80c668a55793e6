// Stand-in for the Baidu map engine's item-overlay host (com.baidu.platform.comapi.map.base.h) and its node creator h.a.
package com.baidu.platform.comapi.map.base;

import java.util.ArrayList;
import java.util.List;

public class h {
	public interface a {
	}

	public final List<Object> items = new ArrayList<Object>();

	public void a(Object overlay) {
		items.add(overlay);
	}
}
