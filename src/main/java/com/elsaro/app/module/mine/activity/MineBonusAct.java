/*
 * Stacks the usable coupon list and the usage history list in one FrameLayout, with only one of
 * them visible at a time; the top-right button swaps them.
 */
package com.elsaro.app.module.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.mine.view.MineBonusHisListView;
import com.elsaro.app.module.mine.view.MineBonusListView;

/**
 * 我的券包：可用券列表，右上角切换到使用记录
 */
public class MineBonusAct extends BaseActionBarReturnAct {
	private MineBonusListView listView;
	private MineBonusHisListView hisListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_bonus_title);
		createRightView(getString(R.string.mine_bonus_his));
		listView = new MineBonusListView(this);
		hisListView = new MineBonusHisListView(this);
		// History starts hidden and is not loaded until it is first shown.
		hisListView.setVisibility(View.GONE);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(listView);
		layout.addView(hisListView);
		setContentView(layout);
		listView.refreshData();
	}

	@Override
	protected void onConfirmClick(View v) {
		// The current visibility decides the direction: if history is hidden, this click shows it.
		// The right-hand text is switched so that it always names the other list.
		boolean showHis = hisListView.getVisibility() != View.VISIBLE;
		hisListView.setVisibility(showHis ? View.VISIBLE : View.GONE);
		listView.setVisibility(showHis ? View.GONE : View.VISIBLE);
		setRightText(getString(showHis ? R.string.mine_bonus_usable : R.string.mine_bonus_his));
		setTitle(showHis ? R.string.mine_bonus_his : R.string.mine_bonus_title);
		// The list being shown is reloaded on every switch, so each swap fetches fresh data.
		if (showHis) {
			hisListView.refreshData();
		} else {
			listView.refreshData();
		}
	}
}
