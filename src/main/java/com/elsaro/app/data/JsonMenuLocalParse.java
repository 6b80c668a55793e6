/*
 * Builds a local menu list with the same nine-key entry layout as the home grid data and returns
 * it through JsonParse from one lazily created instance. Each returned entry uses TYPE "class"
 * with a fully qualified class name in PATH. The returned list holds six entries, ordered by the
 * add calls at the end of writeData.
 */
package com.elsaro.app.data;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.manager.EnvMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 首页数据
 * 
 */
public class JsonMenuLocalParse implements JsonParse {
	/**
	 * Null until the first getInstance call.
	 */
	private static JsonMenuLocalParse instance = null;

	// 单例模式
	private JsonMenuLocalParse() {

	}

	/**
	 * Creates the instance on first use, then returns that same object.
	 */
	public static JsonMenuLocalParse getInstance() {
		if (instance == null) {
			instance = new JsonMenuLocalParse();
		}
		return instance;
	}

	/**
	 * Builds new objects on each call, so a caller may edit the result without affecting later
	 * calls.
	 */
	@Override
	public List<JSONObject> writeData() {

		List<JSONObject> datas = new ArrayList<JSONObject>();

		JSONObject menu1 = new JSONObject();
		menu1.put("MENU_NAME", "我的订单");
		menu1.put("IMG", "");
		menu1.put("LOCAL_IMG", "mine_order");
		menu1.put("ICO_SHOW", false);
		menu1.put("TYPE", "class");
		menu1.put("PATH", "com.elsaro.app.module.mine.activity.MineOrderAct");
		// PARAMS leaves type empty and sets curIndex to 0, the same string the home grid data uses
		// for its menu3.
		menu1.put("PARAMS", "type=&curIndex=0");
		// Among the returned entries, LOGIN is true for menu1, menu3 and menu4 and false for
		// menu2, menu6 and menu8.
		menu1.put("LOGIN", true);
		menu1.put("SELECTCAR", false);

		JSONObject menu2 = new JSONObject();
		menu2.put("MENU_NAME", "我的车型");
		menu2.put("IMG", "");
		menu2.put("LOCAL_IMG", "mine_car");
		menu2.put("ICO_SHOW", false);
		menu2.put("TYPE", "class");
		menu2.put("PATH", "com.elsaro.app.module.mine.activity.MineCarAct");
		menu2.put("PARAMS", "");
		menu2.put("LOGIN", false);
		menu2.put("SELECTCAR", false);

		JSONObject menu3 = new JSONObject();
		menu3.put("MENU_NAME", "我的券包");
		menu3.put("IMG", "");
		menu3.put("LOCAL_IMG", "mine_bonus");
		menu3.put("ICO_SHOW", false);
		menu3.put("TYPE", "class");
		menu3.put("PATH", "com.elsaro.app.module.mine.activity.MineBonusAct");
		menu3.put("PARAMS", "");
		menu3.put("LOGIN", true);
		menu3.put("SELECTCAR", false);

		JSONObject menu4 = new JSONObject();
		menu4.put("MENU_NAME", "激活卡券");
		menu4.put("IMG", "");
		menu4.put("LOCAL_IMG", "active_bonus");
		menu4.put("ICO_SHOW", false);
		menu4.put("TYPE", "class");
		menu4.put("PATH", "com.elsaro.app.module.mine.activity.MineBonusActiveAct");
		menu4.put("PARAMS", "");
		menu4.put("LOGIN", true);
		menu4.put("SELECTCAR", false);

		JSONObject menu6 = new JSONObject();
		menu6.put("MENU_NAME", "用户设置");
		menu6.put("IMG", "");
		menu6.put("LOCAL_IMG", "user_setting");
		menu6.put("ICO_SHOW", false);
		menu6.put("TYPE", "class");
		menu6.put("PATH", "com.elsaro.app.module.mine.activity.MineUserSettingAct");
		menu6.put("PARAMS", "");
		menu6.put("LOGIN", false);
		menu6.put("SELECTCAR", false);


		JSONObject menu7 = new JSONObject();
		menu7.put("MENU_NAME", "邀请好友");
		menu7.put("IMG", "");
		menu7.put("LOCAL_IMG", "ask_friends");
		menu7.put("ICO_SHOW", false);
		menu7.put("TYPE", "class");
		menu7.put("PATH", EnvMgr.getImageServerCtx()+"InviteFriends/InviteFriends.html");
		menu7.put("PARAMS", "");
		menu7.put("LOGIN", true);
		menu7.put("SELECTCAR", false);

		JSONObject menu8 = new JSONObject();
		menu8.put("MENU_NAME", "意见反馈");
		menu8.put("IMG", "");
		menu8.put("LOCAL_IMG", "user_feeb");
		menu8.put("ICO_SHOW", false);
		menu8.put("TYPE", "class");
		menu8.put("PATH", "com.elsaro.app.module.mine.activity.MineFeedBackAct");
		menu8.put("PARAMS", "");
		menu8.put("LOGIN", false);
		menu8.put("SELECTCAR", false);

		// The returned order follows these calls, not the numbers in the variable names.
		datas.add(menu1);
		datas.add(menu2);
		datas.add(menu3);
		datas.add(menu4);
		datas.add(menu6);
		datas.add(menu8);

		return datas;
	}

}
