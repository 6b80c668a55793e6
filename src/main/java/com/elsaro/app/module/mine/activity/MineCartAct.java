/*
 * Hosts the cart view and passes it results from other screens: a station chosen in the self-help
 * station picker, or a reload after returning under request code 300. The back key first closes
 * the cart's service item window if it is open.
 */
package com.elsaro.app.module.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.mine.view.MineCartView;
import com.elsaro.app.module.shop.activity.ShopSelfHelpStationAct;
import com.elsaro.app.module.station.pojo.StationInfo;

/**
 * 购物车：选服务店的结果(12, "station")交给购物车；从订单页返回时刷新
 */
public class MineCartAct extends BaseActionBarReturnAct {
	private MineCartView cartView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_cart_title);
		cartView = new MineCartView(this);
		setContentView(cartView);
		cartView.refreshData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_STATION serves as both the request code and the result code. The station arrives
		// as JSON in the station extra and is parsed into a StationInfo.
		if (requestCode == ShopSelfHelpStationAct.RESULT_STATION && resultCode == ShopSelfHelpStationAct.RESULT_STATION) {
			cartView.setStation(JSON.parseObject(data.getStringExtra("station"), StationInfo.class));
		} else if (requestCode == 300) {
			cartView.refreshData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 服务项目弹框打开时返回键只关闭弹框
		if (keyCode == KeyEvent.KEYCODE_BACK && cartView.hideServiceItemWin()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
