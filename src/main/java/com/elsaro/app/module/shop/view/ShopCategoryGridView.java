/*
 * Grid with a header area that adds a way to put a view into the inherited header layout; its
 * listener and adapter overrides only pass through to the parent.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.welriza.android.common.widget.grid.HeadGridView;

public class ShopCategoryGridView extends HeadGridView {

	public ShopCategoryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShopCategoryGridView(Context context) {
		super(context);
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		super.setOnItemClickListener(l);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * Appends the view to the header layout, then calls initHead with that layout.
	 */
	public void setHeadView(View view) {
		mHeadLayout.addView(view);
		this.initHead(mHeadLayout);
	}
}
