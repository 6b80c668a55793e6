/*
 * Lets the user pick a service station. The station list runs in select mode and calls back here
 * on a tap, which opens the detail screen for that station with request code 12. When the detail
 * screen also answers with code 12, its intent is passed on unchanged as this screen's result and
 * the screen closes.
 */
package com.elsaro.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.station.view.StationHomeView;
import com.welriza.android.common.develop.ICallback;

/**
 * 选择服务店：点击网点进入详情确认，选中的网点以结果码12、"station"(JSON)返回
 */
public class ShopSelfHelpStationAct extends BaseActionBarReturnAct implements ICallback {
	public static final int RESULT_STATION = 12;
	private StationHomeView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_self_help_station_title);
		view = new StationHomeView(this);
		view.setSelectStation(true);
		view.setOnItemClick(this);
		view.refreshData();
		setContentView(view);
	}

	@Override
	public void onCallback(Object... objects) {
		// The tapped row is the second argument. Its uppercase CUID and LABELCN keys are renamed
		// to the lowercase keys the detail screen reads, and the list's current station type is
		// added.
		JSONObject station = (JSONObject) objects[1];
		JSONObject json = new JSONObject();
		json.put("cuid", station.getString("CUID"));
		json.put("labelCn", station.getString("LABELCN"));
		json.put("type", view.getStationType());
		Bundle bundle = new Bundle();
		bundle.putString("data", json.toJSONString());
		ActivityHelper.toActForResult(this, ShopSelfHelpStationDetailAct.class, bundle, RESULT_STATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 详情页或地图页选定网点后原样返回给调用方
		if (requestCode == RESULT_STATION && resultCode == RESULT_STATION) {
			setResult(RESULT_STATION, data);
			finish();
		}
	}
}
