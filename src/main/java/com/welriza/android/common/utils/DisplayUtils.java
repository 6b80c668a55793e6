/*
 * Reads the screen size from the display metrics and converts between dp and px. Converted values
 * are rounded to the nearest whole number by adding 0.5 before truncating.
 */
package com.welriza.android.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算。
 */
public class DisplayUtils {

	/**
	 * 屏幕宽高（px）：{宽, 高}
	 */
	public static int[] getSizePx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 屏幕宽高（dp）：{宽, 高}
	 */
	public static int[] getSizeDip(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// With a density of 1.5, 720 px gives 480 dp and 1280 px gives about 853 dp.
		return new int[] { (int) (dm.widthPixels / dm.density + 0.5f), (int) (dm.heightPixels / dm.density + 0.5f) };
	}

	public static int getScreenWidth(Context context) {
		return getSizePx(context)[0];
	}

	public static int getScreenHeight(Context context) {
		return getSizePx(context)[1];
	}

	public static int dip2px(Context context, float dip) {
		// 10 dp at a density of 1.5 gives 15 + 0.5 = 15.5, which truncates to 15 px. At 2.75 it
		// gives 27.5 + 0.5 = 28.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
