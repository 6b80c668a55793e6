/*
 * Measures a view at its natural size before it has been laid out.
 */
package com.welriza.android.common.utils;

import android.view.View;

public class ViewUtils {

	/**
	 * 不限大小测量后的宽高：{宽, 高}，用于还没显示的视图。
	 */
	public static int[] getViewWH2(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED on both axes makes match_parent views report their content size.
		view.measure(spec, spec);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}
}
