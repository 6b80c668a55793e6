/*
 * Reads the JSON object saved under the "background" key in the "IndexActDB" store.
 */
package com.elsaro.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welriza.android.common.db.DBBase;

public class IndexActDB extends DBBase {
	// ============================初始化
	private static IndexActDB instance_ = null;
	
	public static IndexActDB getInstance() {
		if (instance_ == null) {
			instance_ = new IndexActDB();
			instance_.setPREFERENCE_NAME("IndexActDB");
		}
		return instance_;
	}
	
	private IndexActDB() {
	}
	
	private String key = "background";
	/**
	 * Returns null when nothing is stored or the value cannot be read as a JSONObject; the
	 * exception is only printed.
	 */
	public JSONObject getDate(Context context){
		JSONObject jo = null;
		try {
			jo = (JSONObject)getJson(context, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
}
