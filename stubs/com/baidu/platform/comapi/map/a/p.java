// Stand-in for the Baidu map engine's item overlay (com.baidu.platform.comapi.map.a.p), e.g. the logo: one layer of items.
package com.baidu.platform.comapi.map.a;

import java.util.ArrayList;
import java.util.List;

public class p {
	public int mLayerID;
	final List<o> items = new ArrayList<o>();

	public p(c view) {
		mLayerID = view.a_4.a("item");
	}

	public void a(o item) {
		items.add(item);
	}
}
