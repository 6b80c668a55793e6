/*
 * Sizes a ListView to the full height of its rows so that an enclosing scroll view shows every
 * row.
 */
package com.welriza.android.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListUtils {

	/**
	 * 按所有行的高度（加分隔线）设置列表高度，用在 ScrollView 里的列表，让它显示全部行。
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row for each position.
			View item = adapter.getView(i, null, listView);
			// Unspecified measure specs give each row its natural size. Rows whose height depends
			// on the available width may measure differently from how they are finally laid out.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// A list of n rows has n - 1 dividers. Three rows of 100 px, a 2 px divider and 10 px
		// padding top and bottom give 300 + 4 + 20 = 324.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
