/*
 * Lists service stations for a chosen or located city. onCreate reads the extras, builds a
 * scrolling vertical list and sends one station-list request. The handler parses the JSON reply,
 * and addStation appends one StationMapView per station, plus a MapsOverlayItem when the station
 * has coordinates. type and selectStation are kept in fields because addStation passes them to
 * every row. When a child activity returns result code 12 for request 12, that result and its data
 * are passed on to this screen's caller.
 */
package com.elsaro.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.station.view.StationMapView;
import com.elsaro.app.util.MapsUtil;
import com.elsaro.app.view.MapsOverlayItem;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网点地图：按类型列出所选城市(未选时为所在城市)的网点，每个网点带台标(StationMapView)和导航(MapsOverlayItem)。
 * 地图引擎不可用，网点按列表排列。extras: type, selectStation, selectCityId；选定网点后结果码12原样返回
 */
public class MapsAct extends BaseActionBarReturnAct {
	private LinearLayout listLayout;
	private int type;
	private boolean selectStation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.maps_title);
		Bundle bundle = getIntent().getExtras();
		// 0 means no city was chosen; the city name from the last location is then sent instead.
		int cityId = 0;
		if (bundle != null) {
			type = bundle.getInt("type");
			selectStation = bundle.getBoolean("selectStation");
			cityId = bundle.getInt("selectCityId");
		}
		listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(listLayout);
		setContentView(scroll);

		LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
		JSONObject location = new JSONObject();
		Map<String, String> params = new HashMap<String, String>();
		// Without a last location, locationInfo is sent as an empty JSON object, and if cityId is
		// also 0 no city parameter is sent at all.
		if (info != null) {
			location.put("long", info.getLongitude());
			location.put("lat", info.getLatitude());
		}
		if (cityId > 0) {
			params.put("cityId", cityId + "");
		} else if (info != null) {
			params.put("cityName", info.getCityName());
		}
		params.put("type", type + "");
		params.put("locationInfo", location.toString());
		// The request asks for at most 100 stations starting at offset 0, with no further paging.
		params.put("start", "0");
		params.put("limit", "100");
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/StationAction/queryStationList.do", params);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply arrives as a JSON string under the response key; a failed reply shows the
			// server's msg as a toast and adds no rows.
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				JSONArray list = jo.getJSONObject("result").getJSONArray("stationList");
				// A missing stationList is treated as empty instead of failing.
				for (int i = 0; list != null && i < list.size(); i++) {
					addStation(list.getJSONObject(i));
				}
			} else {
				Toast.makeText(MapsAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void addStation(JSONObject station) {
		StationMapView mapView = new StationMapView(this);
		mapView.setStationMapViewType(type);
		mapView.setSelectStation(selectStation);
		mapView.setData(station);
		listLayout.addView(mapView);
		double lat = station.getDoubleValue("LATITUDE"), lon = station.getDoubleValue("LONGITUDE");
		// Stations with a zero or negative latitude or longitude get only the StationMapView and
		// no navigation row.
		if (lat > 0 && lon > 0) {
			// 无谷歌坐标时由百度坐标换算
			double[] g = MapsUtil.bd_decrypt(lat, lon);
			if (station.getDoubleValue("LATITUDE_GOOGLE") > 0) {
				g = new double[] { station.getDoubleValue("LATITUDE_GOOGLE"), station.getDoubleValue("LONGITUDE_GOOGLE") };
			}
			MapsOverlayItem item = new MapsOverlayItem(this);
			// setInfo receives the raw LATITUDE/LONGITUDE pair and the converted or stored pair g
			// as two separate coordinate sets.
			item.setInfo(station.getString("ADDRESS"), lat, lon, g[0], g[1]);
			listLayout.addView(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All other results are ignored, and super.onActivityResult is not called.
		if (requestCode == 12 && resultCode == 12) {
			setResult(12, data);
			finish();
		}
	}
}
