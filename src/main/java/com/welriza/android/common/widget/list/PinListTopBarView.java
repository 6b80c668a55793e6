/*
 * Fills itself with the pinyin list top bar layout when built from code or XML.
 */
package com.welriza.android.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welriza.android.common.R;

public class PinListTopBarView extends FrameLayout {

	public PinListTopBarView(Context context) {
		super(context);
		this.initView();
	}

	public PinListTopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public void initView() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// Inflated without a root, so addView gives it FrameLayout's default match-parent size
		// instead of the layout's own size attributes.
		View view = mInflater.inflate(R.layout.com_widget_pinylist_topbar, null);
		this.addView(view);
	}

}
