/*
 * Supplies the home icon-grid entries, parsed from a JSON array stored under mineHomeMenuKey or
 * taken from JsonHomeIconGridLocalParse when nothing is stored. It uses the same store name,
 * "HomeMenuDB", and the same key as HomeMenuDB.
 */
package com.elsaro.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.data.JsonHomeIconGridLocalParse;
import com.elsaro.app.data.JsonParse;
import com.welriza.android.common.db.DBBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HomeIconGridDB extends DBBase {
	// ============================初始化
	private static HomeIconGridDB instance_ = null;

	public static HomeIconGridDB getInstance() {
		if (instance_ == null) {
			instance_ = new HomeIconGridDB();
			instance_.setPREFERENCE_NAME("HomeMenuDB");
		}
		return instance_;
	}

	private HomeIconGridDB() {
	}

	private static final String mineHomeMenuKey = "mineHomeMenuKey";
	private static final String mineUserSettingMenuKey = "mineUserSettingMenuKey";

	private JsonParse homeIconGridLocalDataParse;

	private List<JSONObject> getHomeMenuLocalData() {
		homeIconGridLocalDataParse = JsonHomeIconGridLocalParse.getInstance();
		return homeIconGridLocalDataParse.writeData();
	}

	/**
	 * Blank stored text loads the bundled entries. Any exception during the read, parse or load
	 * returns an empty list instead.
	 */
	public List<JSONObject> getHomeMenu(Context context) {
		List<JSONObject> datas = null;
		try {
			String data = getString(context, mineHomeMenuKey);
			if (StringUtils.isNotBlank(data)) {
				datas = JSON.parseArray(data, JSONObject.class);
			} else {
				datas = getHomeMenuLocalData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			datas = new ArrayList<JSONObject>();
		}
		return datas;
	}

}
