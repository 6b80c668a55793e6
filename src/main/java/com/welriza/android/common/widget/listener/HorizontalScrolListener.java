/*
 * Callback that reports a HorizontalScrollView's new and previous scroll offsets.
 */
package com.welriza.android.common.widget.listener;

import android.widget.HorizontalScrollView;

public interface HorizontalScrolListener {
	void onScrollChanged(HorizontalScrollView host, int l, int t,
			int preLeft, int preTop);
}
