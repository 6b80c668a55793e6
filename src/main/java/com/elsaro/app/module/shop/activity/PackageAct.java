/*
 * Shows package offers for the current car by handing the car's cuid to ShopPackageView. With no
 * car selected, the view receives an empty string as the id.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;

import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.shop.view.ShopPackageView;

/**
 * 适配当前车型的套餐列表
 */
public class PackageAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.package_title);
		ShopPackageView view = new ShopPackageView(this);
		setContentView(view);
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		view.refreshData(carInfo != null ? carInfo.getCuid() : "");
	}
}
