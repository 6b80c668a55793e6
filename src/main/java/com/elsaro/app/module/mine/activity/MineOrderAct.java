/*
 * Shows one order list filtered by the type extra, titled from a string array by the curIdex
 * extra, and reloads it whenever another screen returns.
 */
package com.elsaro.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.mine.view.OrderTypeListView;

/**
 * 我的订单："type"为订单类型(空为全部)，"curIdex"为类型下标，用于标题
 */
public class MineOrderAct extends BaseActionBarReturnAct {
	private OrderTypeListView listView;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = getResources().getStringArray(R.array.mine_order_titles);
		int index = getIntent().getIntExtra("curIdex", 0);
		// An out-of-range curIdex falls back to the first title instead of throwing.
		setTitle(titles[index >= 0 && index < titles.length ? index : 0]);
		type = getIntent().getStringExtra("type");
		// A missing type becomes empty, meaning all orders, and that value is reused for every
		// reload.
		if (type == null) {
			type = "";
		}
		listView = new OrderTypeListView(this);
		setContentView(listView);
		listView.refreshData(type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从付款、评价、物流、订单详情返回后刷新
		listView.refreshData(type);
	}
}
