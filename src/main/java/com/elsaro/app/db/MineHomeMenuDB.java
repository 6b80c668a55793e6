/*
 * Supplies the mine-page menu from a JSON array stored under mineHomeMenuKey in the
 * "MineHomeMenuDB" store. It falls back to JsonMineHomeMenuParse when nothing is stored.
 */
package com.elsaro.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.data.JsonMineHomeMenuParse;
import com.elsaro.app.data.JsonParse;
import com.welriza.android.common.db.DBBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MineHomeMenuDB extends DBBase {
	// ============================初始化
	private static MineHomeMenuDB instance_ = null;

	public static MineHomeMenuDB getInstance() {
		if (instance_ == null) {
			instance_ = new MineHomeMenuDB();
			instance_.setPREFERENCE_NAME("MineHomeMenuDB");
		}
		return instance_;
	}

	private MineHomeMenuDB() {
	}

	private static final String mineHomeMenuKey = "mineHomeMenuKey";
	private static final String mineUserSettingMenuKey = "mineUserSettingMenuKey";

	private JsonParse mineHomeMenuLocalDataParse;

	private List<JSONObject> getMineHomeMenuLocalData() {
		mineHomeMenuLocalDataParse = JsonMineHomeMenuParse.getInstance();
		return mineHomeMenuLocalDataParse.writeData();
	}

	/**
	 * Blank stored text loads the bundled menu. Any exception during the read, parse or load
	 * returns an empty list.
	 */
	public List<JSONObject> getHomeMenu(Context context) {
		List<JSONObject> datas = null;
		try {
			String data = getString(context, mineHomeMenuKey);
			if (StringUtils.isNotBlank(data)) {
				datas = JSON.parseArray(data, JSONObject.class);
			} else {
				datas = getMineHomeMenuLocalData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			datas = new ArrayList<JSONObject>();
		}
		return datas;
	}

}
