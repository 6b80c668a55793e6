/*
 * An ExpandableListView that shows every row inside a ScrollView, using the same measuring
 * approach as NestListView.
 */
package com.welriza.android.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在 ScrollView 里的可展开列表：高度按全部行测量，显示所有行。
 */
public class NestExpandListView extends ExpandableListView {

	public NestExpandListView(Context context) {
		super(context);
	}

	public NestExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest height a MeasureSpec can hold, under AT_MOST, lets every row be measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
