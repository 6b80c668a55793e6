/*
 * Supplies two menus as lists of JSON objects: the home menu and the user-settings menu. Each is
 * read from its own stored JSON array, or else from its own bundled parser (JsonMenuLocalParse or
 * JsonUserMenuPrase). Both getters follow the same path: stored text when it is not blank, bundled
 * data when it is blank, and an empty list if anything throws.
 */
package com.elsaro.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.data.JsonMenuLocalParse;
import com.elsaro.app.data.JsonParse;
import com.elsaro.app.data.JsonUserMenuPrase;
import com.welriza.android.common.db.DBBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HomeMenuDB extends DBBase {
	// ============================初始化
	private static HomeMenuDB instance_ = null;

	public static HomeMenuDB getInstance() {
		if (instance_ == null) {
			instance_ = new HomeMenuDB();
			instance_.setPREFERENCE_NAME("HomeMenuDB");
		}
		return instance_;
	}

	private HomeMenuDB() {
	}

	private static final String mineHomeMenuKey = "mineHomeMenuKey";
	private static final String mineUserSettingMenuKey = "mineUserSettingMenuKey";

	private JsonParse homeMenuLocalDataParse;

	private List<JSONObject> getHomeMenuLocalData() {
		homeMenuLocalDataParse = JsonMenuLocalParse.getInstance();
		return homeMenuLocalDataParse.writeData();
	}

	/**
	 * Returns the parsed stored array, the bundled menu when the stored text is blank, or an empty
	 * list when parsing or loading throws.
	 */
	public List<JSONObject> getHomeMenu(Context context) {
		List<JSONObject> datas = null;
		try {
			String data = getString(context, mineHomeMenuKey);
			if(StringUtils.isNotBlank(data)){
				datas = JSON.parseArray(data, JSONObject.class);
			}else{
				datas = getHomeMenuLocalData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			datas = new ArrayList<JSONObject>();
		}
		return datas;
	}
	/**
	 * Parser for the user-settings menu, reassigned on each fallback read.
	 */
	private JsonParse userSettingMenuLocalDataParse;

	private List<JSONObject> getUserSettingMenuLocalData() {
		userSettingMenuLocalDataParse = JsonUserMenuPrase.getInstance();
		return userSettingMenuLocalDataParse.writeData();
	}

	/**
	 * Same fallback order as getHomeMenu, but keyed by mineUserSettingMenuKey and backed by the
	 * user-menu parser.
	 */
	public List<JSONObject> getUserSettingMenu(Context context) {
		List<JSONObject> datas = null;
		try {
			String data = getString(context, mineUserSettingMenuKey);
			if(StringUtils.isNotBlank(data)){
				datas = JSON.parseArray(data, JSONObject.class);
			}else{
				datas = getUserSettingMenuLocalData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			datas = new ArrayList<JSONObject>();
		}
		return datas;
	}

}
