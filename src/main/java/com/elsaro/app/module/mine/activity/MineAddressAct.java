/*
 * Lists the user's delivery addresses and lets them add one through the form screen, reloading the
 * list each time the form returns.
 */
package com.elsaro.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.mine.view.MineAddressTwo;

/**
 * 收货地址：从订单页("formShop"为2)进入时点击即选定返回，否则点击进入编辑
 */
public class MineAddressAct extends BaseActionBarReturnAct {
	private MineAddressTwo view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_address_title);
		createRightView(getString(R.string.mine_address_add));
		view = new MineAddressTwo(this);
		// Any formShop value other than 2 becomes mode 1, so the view only ever receives 1 or 2.
		view.setNum(getIntent().getIntExtra("formShop", 0) == 2 ? 2 : 1);
		setContentView(view);
		view.refreshData();
	}

	@Override
	protected void onConfirmClick(View v) {
		ActivityHelper.toActForResult(this, MineAddressFormAct.class, null, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 新增或编辑后重新加载
		if (requestCode == 1) {
			view.refreshData();
		}
	}
}
