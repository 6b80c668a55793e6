// Stand-in for the Baidu map engine's screen settings (com.baidu.platform.comapi.d.c): density and dpi of this device.
package com.baidu.platform.comapi.d;

import android.content.res.Resources;

public class c {
	/** Density factor. */
	public static float E = Resources.getSystem().getDisplayMetrics().density;

	/** Density in dpi. */
	public static int q() {
		return Resources.getSystem().getDisplayMetrics().densityDpi;
	}
}
