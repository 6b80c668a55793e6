/*
 * Supplies a fixed list of two city records as fastjson objects through the JsonParse contract,
 * from one lazily created instance.
 */
package com.elsaro.app.data;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 城市数据
 * 
 */
public class JsonCityParse implements JsonParse {
	private static JsonCityParse instance = null;

	// 单例模式
	private JsonCityParse() {

	}

	public static JsonCityParse getInstance() {
		if (instance == null) {
			instance = new JsonCityParse();
		}
		return instance;
	}

	/**
	 * Builds a new list on every call, so a caller may change it without affecting later calls;
	 * both records share the same four keys and set IS_HOT to 1.
	 */
	@Override
	public List<JSONObject> writeData() {

		List<JSONObject> datas = new ArrayList<JSONObject>();
		
		JSONObject menu1 = new JSONObject();
		menu1.put("CUID", 77);
		menu1.put("IS_HOT", 1);
		menu1.put("LABEL_CN", "深圳");
		menu1.put("PROVINCE_NAME", "广东");
		
		JSONObject menu2 = new JSONObject();
		menu2.put("CUID", 180);
		menu2.put("IS_HOT", 1);
		menu2.put("LABEL_CN", "武汉");
		menu2.put("PROVINCE_NAME", "湖北");
		
		datas.add(menu1);
		datas.add(menu2);
		
		return datas;
	}

}
