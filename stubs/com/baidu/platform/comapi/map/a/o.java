// Stand-in for the Baidu map engine's overlay item (com.baidu.platform.comapi.map.a.o): an item with a picture.
package com.baidu.platform.comapi.map.a;

import android.graphics.Bitmap;

public class o {
	int width, height;

	/** Takes the item's picture size; the engine would copy its pixels. */
	public void b(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}
}
