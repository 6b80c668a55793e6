/*
 * Reuses the station detail screen for selection. The launch JSON is unpacked into plain extras
 * before the parent's onCreate. The added right button returns the loaded station as JSON under
 * "station" with result code 12.
 */
package com.elsaro.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.module.station.activity.StationDetailAct;

/**
 * 服务店详情并可选定该店："data"为JSON字符串(cuid, labelCn, type)，选定后以结果码12、"station"返回
 */
public class ShopSelfHelpStationDetailAct extends StationDetailAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JSONObject data = JSONObject.parseObject(getIntent().getStringExtra("data"));
		if (data != null) {
			// Written before super.onCreate so these extras are already in the intent when the
			// parent screen runs its setup.
			getIntent().putExtra("cuid", data.getString("cuid"));
			getIntent().putExtra("type", data.getIntValue("type"));
		}
		super.onCreate(savedInstanceState);
		createRightView(getString(R.string.shop_self_help_station_select));
	}

	@Override
	protected void onConfirmClick(View v) {
		JSONObject station = view.getData();
		// 详情未加载完时不可选
		if (station != null) {
			Intent intent = new Intent();
			intent.putExtra("station", station.toJSONString());
			setResult(ShopSelfHelpStationAct.RESULT_STATION, intent);
			finish();
		}
	}
}
