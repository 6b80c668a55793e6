/*
 * Shows the user's cars in a scrolling list and opens the car picker to add one, reloading the
 * list when a picker returns a selection.
 */
package com.elsaro.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.mine.view.MineCarListView;

/**
 * 我的车库：设默认、删除、更换车型、添加车辆
 */
public class MineCarAct extends BaseActionBarReturnAct {
	private MineCarListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_car_title);
		createRightView(getString(R.string.mine_car_add));
		listView = new MineCarListView(this);
		// Wrapping the list in a ScrollView lets a long garage scroll.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(listView);
		setContentView(scroll);
		listView.refreshData();
	}

	@Override
	protected void onConfirmClick(View v) {
		// Request code 1 marks adding a car.
		ActivityHelper.toActForResult(this, CarSelectAct.class, null, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1 添加车辆，22 更换车型
		if ((requestCode == 1 || requestCode == 22) && resultCode == CarSelectAct.CAR_SELECT_RESULT) {
			listView.refreshData();
		}
	}
}
