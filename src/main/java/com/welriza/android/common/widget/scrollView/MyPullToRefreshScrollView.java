/*
 * Puts the current date and time into the pull header's last-updated label each time a pull
 * reaches the pull-to-refresh state. Otherwise it behaves as the library's scroll view, and both
 * constructors pass straight through.
 */
package com.welriza.android.common.widget.scrollView;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 封装过的PullToRefreshScrollView：下拉时在提示里写上当前时间（同 MyPullToRefreshListView）。
 */
public class MyPullToRefreshScrollView extends PullToRefreshScrollView {

	public MyPullToRefreshScrollView(Context context) {
		super(context);
	}

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();
		// Runs after super, so the library's own state handling comes first. The abbreviated
		// date-and-time text follows the device locale and goes after the fixed prefix.
		String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		getLoadingLayoutProxy().setLastUpdatedLabel("更新时间：" + label);
	}
}
