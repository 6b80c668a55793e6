/*
 * Fetches nearby recommended stations. It first asks the location manager for the current
 * location, then sends the city name and coordinates to the station endpoint. The "result" object
 * is passed to the caller's callback. Nothing from the response is stored locally by this code.
 */
package com.elsaro.app.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.db.DBBase;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.gps.OnLocationChangeListener;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class HomeStationDB extends DBBase {
	// ============================初始化
	private static HomeStationDB instance_ = null;

	public static HomeStationDB getInstance() {
		if (instance_ == null) {
			instance_ = new HomeStationDB();
			instance_.setPREFERENCE_NAME("HomeStationDB");
		}
		return instance_;
	}

	private HomeStationDB() {
	}

	private String functionKey = "functionDatas";
	private String isFunctionKey = "isFunctionKey";
	private String advertKey = "advertDatas";

	/**
	 * The request is sent from inside the location listener, so it goes out only once the listener
	 * receives a location.
	 */
	public void loadDatas(final Context context, final ICallback callback) {
		MainApp.getLocationMgr().getCurLocationInfo(new OnLocationChangeListener() {
			@Override
			public void locationChanged(LocationInfo locationInfo) {
				loadRecommendStation(context, callback, locationInfo);
			}
		});
	}

	/**
	 * Builds the request from the given location. With a null location the request is sent with no
	 * parameters.
	 */
	private void loadRecommendStation(final Context context, final ICallback callback, LocationInfo locationInfo) {
		String url = EnvMgr.getAppCtx() + "/StationAction/getNearbyStationByCityName.do";
		
		Map<String, String> params = new HashMap<String, String>();
		if(locationInfo != null){
			params.put("cityName", locationInfo.getCityName());
			// Coordinates are sent as one "longitude,latitude" string; for example, 116.4 and 39.9
			// become "116.4,39.9".
			params.put("locationInfo", locationInfo.getLongitude()+","+locationInfo.getLatitude());
		}
		
		HttpReq req = new HttpReq(url, params);
		
		HttpUtils.get(context, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String rp = msg.getData().getString("response");
					JSONObject obj = JSONObject.parseObject(rp);
					JSONObject jo = null;
					boolean success = obj.getBooleanValue("success");
					// jo stays null when success is false, so the callback then receives (false,
					// null).
					if (success) {
						jo = obj.getJSONObject("result");
					}
					if (callback != null) {
						callback.onCallback(success, jo);
					}
				} catch (Exception e) {
					// Any exception while reading or parsing the response reports (false, null) to
					// the callback.
					if (callback != null) {
						callback.onCallback(false, null);
					}
					e.printStackTrace();
				}
			}
		});
	}
	
}
