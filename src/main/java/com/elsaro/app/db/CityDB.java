/*
 * Supplies the city list as JSON objects. It prefers a JSON array stored under the hot-city key
 * and falls back to the bundled list from JsonCityParse when nothing usable is stored.
 */
package com.elsaro.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.data.JsonCityParse;
import com.elsaro.app.data.JsonParse;
import com.welriza.android.common.db.DBBase;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CityDB extends DBBase {
	// ============================初始化
	private static CityDB instance_ = null;

	/**
	 * Creates the shared instance on first call and names its store "CityDB" before returning it.
	 */
	public static CityDB getInstance() {
		if (instance_ == null) {
			instance_ = new CityDB();
			instance_.PREFERENCE_NAME = "CityDB";
		}
		return instance_;
	}

	private CityDB() {
	}

	private static final String hotCityKey = "hotCityKey";
	private JsonParse citiesLocalParse;

	public List<JSONObject> getCities(Context context) {
		List<JSONObject> datas = null;
		String data = getString(context, hotCityKey);
		// A blank value or the literal text "null" counts as nothing stored, so both load the
		// bundled list.
		if (StringUtils.isNotBlank(data) && !data.equals("null")) {
			datas = JSON.parseArray(data, JSONObject.class);
		} else {
			datas = getCitiesData();
		}
		return datas;
	}

	private List<JSONObject> getCitiesData() {
		citiesLocalParse = JsonCityParse.getInstance();
		return citiesLocalParse.writeData();
	}

}
