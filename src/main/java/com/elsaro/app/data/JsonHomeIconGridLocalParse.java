/*
 * Builds the home icon grid's eight menu entries as fastjson objects from constants in code and
 * hands them out through the JsonParse contract from one lazily created instance. Every entry sets
 * the same nine keys: MENU_NAME, two image keys, the flags ICO_SHOW, LOGIN and SELECTCAR, a TYPE,
 * a PATH and query-style PARAMS. The list order comes from the add calls at the end of writeData.
 */
package com.elsaro.app.data;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 首页数据
 * 
 */
public class JsonHomeIconGridLocalParse implements JsonParse {
	/**
	 * Stays null until the first getInstance call creates the one instance.
	 */
	private static JsonHomeIconGridLocalParse instance = null;

	// 单例模式
	private JsonHomeIconGridLocalParse() {

	}

	/**
	 * Creates the instance on first use and returns that same object on every later call; the
	 * class keeps no other state.
	 */
	public static JsonHomeIconGridLocalParse getInstance() {
		if (instance == null) {
			instance = new JsonHomeIconGridLocalParse();
		}
		return instance;
	}

	/**
	 * Each call builds a new list and new objects, so changes a caller makes to them do not reach
	 * later calls.
	 */
	@Override
	public List<JSONObject> writeData() {

		List<JSONObject> datas = new ArrayList<JSONObject>();

		JSONObject menu1 = new JSONObject();
		menu1.put("MENU_NAME", "保养");
		menu1.put("IMG", "");
		menu1.put("LOCAL_IMG", "home_icongrid_by");
		menu1.put("ICO_SHOW", false);
		menu1.put("TYPE", "class");
		// PARAMS holds key=value pairs joined by &, here serviceItemId and title.
		menu1.put("PARAMS", "serviceItemId=55&title=保养门店");
		// With TYPE "class", PATH holds a fully qualified class name; entries one and two name the
		// same class and differ in PARAMS, image and SELECTCAR.
		menu1.put("PATH", "com.elsaro.app.module.station.activity.StationTypeListAct");
		menu1.put("LOGIN", false);
		menu1.put("SELECTCAR", true);

        JSONObject menu2 = new JSONObject();
        menu2.put("MENU_NAME", "洗车");
        menu2.put("IMG", "");
        menu2.put("LOCAL_IMG", "home_icongrid_xc");
        menu2.put("ICO_SHOW", false);
        menu2.put("TYPE", "class");
        menu2.put("PARAMS", "serviceItemId=39&title=洗车店");
        menu2.put("PATH", "com.elsaro.app.module.station.activity.StationTypeListAct");
        menu2.put("LOGIN", false);
        menu2.put("SELECTCAR", false);

        JSONObject menu3 = new JSONObject();
        menu3.put("MENU_NAME", "服务预约");
        menu3.put("IMG", "");
        menu3.put("LOCAL_IMG", "home_icongrid_bx");
        menu3.put("ICO_SHOW", false);
        menu3.put("TYPE", "class");
        menu3.put("PATH", "com.elsaro.app.module.serviceschedule.activity.ServiceScheduleAct");
        // The type key is present with an empty value, and curIndex starts at 0.
        menu3.put("PARAMS", "type=&curIndex=0");
        menu3.put("LOGIN", true);
        menu3.put("SELECTCAR", false);

        JSONObject menu4 = new JSONObject();
        menu4.put("MENU_NAME", "查出险");
        menu4.put("IMG", "");
        menu4.put("LOCAL_IMG", "home_icongrid_cxcx");
        // This is the only grid entry with ICO_SHOW true, and it also sets both LOGIN and
        // SELECTCAR to true.
        menu4.put("ICO_SHOW", true);
        menu4.put("TYPE", "class");
        menu4.put("PATH", "com.elsaro.app.module.ensurancerecord.activity.CarInfoAct");
        menu4.put("PARAMS", "");
        menu4.put("LOGIN", true);
        menu4.put("SELECTCAR", true);

        JSONObject menu5 = new JSONObject();
        menu5.put("MENU_NAME", "商城");
        menu5.put("IMG", "");
        menu5.put("LOCAL_IMG", "home_icongrid_sc");
        menu5.put("ICO_SHOW", false);
        menu5.put("TYPE", "class");
        menu5.put("PATH", "com.elsaro.app.module.shop.activity.ShopAct");
        menu5.put("PARAMS", "");
        menu5.put("LOGIN", false);
        menu5.put("SELECTCAR", false);

        JSONObject menu6 = new JSONObject();
        menu6.put("MENU_NAME", "查违章");
        menu6.put("IMG", "");
        menu6.put("LOCAL_IMG", "home_icongrid_wz");
        menu6.put("ICO_SHOW", false);
        menu6.put("TYPE", "class");
        menu6.put("PATH", "");
        menu6.put("PARAMS", "");
        menu6.put("LOGIN", false);
        menu6.put("SELECTCAR", false);

        JSONObject menu7 = new JSONObject();
        menu7.put("MENU_NAME", "喷漆");
        menu7.put("IMG", "");
        menu7.put("LOCAL_IMG", "home_icongrid_pq");
        menu7.put("ICO_SHOW", false);
        menu7.put("TYPE", "class");
        menu7.put("PATH", "");
        menu7.put("PARAMS", "");
        menu7.put("LOGIN", false);
        menu7.put("SELECTCAR", false);

        JSONObject menu8 = new JSONObject();
        menu8.put("MENU_NAME", "年检");
        menu8.put("IMG", "");
        menu8.put("LOCAL_IMG", "home_icongrid_nj");
        menu8.put("ICO_SHOW", false);
        menu8.put("TYPE", "class");
        menu8.put("PATH", "");
        menu8.put("PARAMS", "");
        menu8.put("LOGIN", false);
        menu8.put("SELECTCAR", false);


		// The list follows this insertion order, so reordering these calls reorders the grid data
		// without editing any entry.
		datas.add(menu1);
        datas.add(menu2);
        datas.add(menu3);
        datas.add(menu4);
        datas.add(menu5);
        datas.add(menu6);
        datas.add(menu7);
        datas.add(menu8);

        return datas;
	}

}
