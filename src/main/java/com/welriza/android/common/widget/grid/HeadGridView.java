/*
 * A GridView with a vertical header container, mHeadLayout, that subclasses fill. When the grid is
 * attached to a window, the header is inserted into the grid's parent just before the grid. That
 * puts it above the grid in a vertical parent.
 */
package com.welriza.android.common.widget.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * 带头部的表格：头部放在 mHeadLayout 里，显示在表格上方（同一父容器中，紧挨表格之前）。
 */
public class HeadGridView extends GridView {
	protected LinearLayout mHeadLayout;

	public HeadGridView(Context context) {
		super(context);
		mHeadLayout = new LinearLayout(context);
		mHeadLayout.setOrientation(LinearLayout.VERTICAL);
	}

	public HeadGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadLayout = new LinearLayout(context);
		mHeadLayout.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 把头部加到表格之前；表格还没有父容器时，等加入父容器后再放。
	 */
	protected void initHead(View head) {
		// The parent check means a reattach never adds the header a second time. If the grid has
		// no ViewGroup parent, nothing happens.
		if (getParent() instanceof ViewGroup && head.getParent() == null) {
			ViewGroup parent = (ViewGroup) getParent();
			// Inserting at the grid's own index pushes the grid back one slot. That leaves the
			// header directly in front of it.
			parent.addView(head, parent.indexOfChild(this));
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initHead(mHeadLayout);
	}
}
