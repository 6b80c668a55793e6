/*
 * Reads JSON objects back from the "JumpDB" store, one caller-chosen action key at a time.
 */
package com.elsaro.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welriza.android.common.db.DBBase;

public class JumpDB extends DBBase {
	private static JumpDB instance_ = null;
	
	public static JumpDB getInstance() {
		if (instance_ == null) {
			instance_ = new JumpDB();
			instance_.setPREFERENCE_NAME("JumpDB");
		}
		return instance_;
	}
	
	private JumpDB() {
	}
	
	/***
	 * 读取指定键下保存的数据
	 * @param context
	 * @param action 存储的键
	 * @return 读取失败时为 null
	 */
	public JSONObject getData(Context context,String action){
		JSONObject jo = null;
		try {
			// The cast throws when the stored value is not a JSONObject; that case is caught and
			// also yields null.
			jo = (JSONObject)getJson(context, action);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
}
