/*
 * Supplies twelve menu entries as fastjson objects built from constants in code, handed out
 * through JsonParse from one lazily created instance. Entries share the nine-key layout of the
 * other local menu sources in this package. Two TYPE values appear: with "class", PATH holds a
 * fully qualified class name and PARAMS carries key=value settings; with "click", PATH holds an
 * action word such as call, update or clean, and PARAMS holds any argument. The list order comes
 * from the add calls at the end of writeData.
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
public class JsonMineHomeMenuParse implements JsonParse {
	/**
	 * Null until the first getInstance call creates the one instance.
	 */
	private static JsonMineHomeMenuParse instance = null;

	// 单例模式
	private JsonMineHomeMenuParse() {

	}

	/**
	 * Creates the instance on first use and returns that same object afterwards.
	 */
	public static JsonMineHomeMenuParse getInstance() {
		if (instance == null) {
			instance = new JsonMineHomeMenuParse();
		}
		return instance;
	}

	/**
	 * Builds a new list and new objects on each call, so callers may edit the result without
	 * affecting later calls.
	 */
	@Override
	public List<JSONObject> writeData() {

		List<JSONObject> datas = new ArrayList<JSONObject>();

		JSONObject menu6 = new JSONObject();
		menu6.put("MENU_NAME", "用户设置");
		menu6.put("IMG", "");
		menu6.put("LOCAL_IMG", "mine_home_vip");
		menu6.put("ICO_SHOW", false);
		menu6.put("TYPE", "class");
		menu6.put("PATH", "com.elsaro.app.module.mine.activity.MineUserSettingAct");
		menu6.put("PARAMS", "");
		menu6.put("LOGIN", true);
		menu6.put("SELECTCAR", false);


		JSONObject menu2 = new JSONObject();
		menu2.put("MENU_NAME", "我的车型");
		menu2.put("IMG", "");
		menu2.put("LOCAL_IMG", "mine_home_mycars");
		menu2.put("ICO_SHOW", false);
		menu2.put("TYPE", "class");
		menu2.put("PATH", "com.elsaro.app.module.mine.activity.MineCarAct");
		menu2.put("PARAMS", "");
		menu2.put("LOGIN", true);
		menu2.put("SELECTCAR", false);


		JSONObject menu11 = new JSONObject();
		menu11.put("MENU_NAME", "我的预约");
		menu11.put("IMG", "");
		menu11.put("LOCAL_IMG", "mine_home_schedule");
		menu11.put("ICO_SHOW", false);
		menu11.put("TYPE", "class");
		menu11.put("PATH", "com.elsaro.app.module.serviceschedule.activity.ServiceScheduleAct");
		menu11.put("PARAMS", "");
		menu11.put("LOGIN", true);
		menu11.put("SELECTCAR", false);


		JSONObject menu3 = new JSONObject();
		menu3.put("MENU_NAME", "我的券包");
		menu3.put("IMG", "");
		menu3.put("LOCAL_IMG", "mine_home_tickets");
		menu3.put("ICO_SHOW", false);
		menu3.put("TYPE", "class");
		menu3.put("PATH", "com.elsaro.app.module.mine.activity.MineBonusAct");
		menu3.put("PARAMS", "");
		menu3.put("LOGIN", true);
		menu3.put("SELECTCAR", false);


		JSONObject menu1 = new JSONObject();
		menu1.put("MENU_NAME", "账户信息");
		menu1.put("IMG", "");
		menu1.put("LOCAL_IMG", "mine_home_vip");
		menu1.put("ICO_SHOW", false);
		menu1.put("TYPE", "class");
		// Most added "class" entries set LOGIN to true; menu4, menu5, menu7 and menu8 set it to
		// false.
		menu1.put("PATH", "com.elsaro.app.module.mine.activity.MineUserInfoAct");
		menu1.put("PARAMS", "");
		menu1.put("LOGIN", true);
		menu1.put("SELECTCAR", false);


		JSONObject menu4 = new JSONObject();
		menu4.put("MENU_NAME", "收货地址管理");
		menu4.put("IMG", "");
		menu4.put("LOCAL_IMG", "mine_home_address");
		menu4.put("ICO_SHOW", false);
		menu4.put("TYPE", "class");
		menu4.put("PATH", "com.elsaro.app.module.mine.activity.MineAddressAct");
		menu4.put("PARAMS", "");
		menu4.put("LOGIN", false);
		menu4.put("SELECTCAR", false);

		JSONObject menu5 = new JSONObject();
		menu5.put("MENU_NAME", "常见问题");
		menu5.put("IMG", "");
		menu5.put("LOCAL_IMG", "mine_home_question");
		menu5.put("ICO_SHOW", false);
		menu5.put("TYPE", "class");
		menu5.put("PATH", "com.elsaro.app.module.mine.activity.MineCommHelpAct");
		// menu5 and menu9 name the same class and differ in label, image, LOGIN and the
		// contextComm value in PARAMS.
		menu5.put("PARAMS", "contextComm=commProblem");
		menu5.put("LOGIN", false);
		menu5.put("SELECTCAR", false);

		JSONObject menu9 = new JSONObject();
		menu9.put("MENU_NAME", "用户帮助");
		menu9.put("IMG", "");
		menu9.put("LOCAL_IMG", "mine_home_help");
		menu9.put("ICO_SHOW", false);
		menu9.put("TYPE", "class");
		menu9.put("PATH", "com.elsaro.app.module.mine.activity.MineCommHelpAct");
		menu9.put("PARAMS", "contextComm=userHelpAct");
		menu9.put("LOGIN", true);
		menu9.put("SELECTCAR", false);


		JSONObject menu7 = new JSONObject();
		menu7.put("MENU_NAME", "意见反馈");
		menu7.put("IMG", "");
		menu7.put("LOCAL_IMG", "mine_home_suggestion");
		menu7.put("ICO_SHOW", false);
		menu7.put("TYPE", "class");
		menu7.put("PATH", "com.elsaro.app.module.mine.activity.MineFeedBackAct");
		menu7.put("PARAMS", "");
		menu7.put("LOGIN", false);
		menu7.put("SELECTCAR", false);


		JSONObject menu8 = new JSONObject();
		menu8.put("MENU_NAME", "关于");
		menu8.put("IMG", "");
		menu8.put("LOCAL_IMG", "mine_home_about");
		menu8.put("ICO_SHOW", false);
		menu8.put("TYPE", "class");
		menu8.put("PATH", "com.elsaro.app.module.mine.activity.MineAboutUsAct");
		menu8.put("PARAMS", "");
		menu8.put("LOGIN", false);
		menu8.put("SELECTCAR", false);


		JSONObject menu12 = new JSONObject();
		menu12.put("MENU_NAME", "客服电话");
		menu12.put("IMG", "");
		menu12.put("LOCAL_IMG", "mine_home_400");
		menu12.put("ICO_SHOW", false);
		// From here TYPE is "click": PATH is an action word instead of a class name, and PARAMS
		// carries the string that goes with the action.
		menu12.put("TYPE", "click");
		menu12.put("PATH", "call");
		menu12.put("PARAMS", "400-000-0000");
		menu12.put("LOGIN", false);
		menu12.put("SELECTCAR", false);


		JSONObject menu10 = new JSONObject();
		menu10.put("MENU_NAME", "检测更新");
		menu10.put("IMG", "");
		menu10.put("LOCAL_IMG", "mine_home_update");
		menu10.put("ICO_SHOW", false);
		menu10.put("TYPE", "click");
		menu10.put("PATH", "update");
		// The update and clean actions take no argument, so PARAMS stays empty.
		menu10.put("PARAMS", "");
		menu10.put("LOGIN", false);
		menu10.put("SELECTCAR", false);


		JSONObject menu13 = new JSONObject();
		menu13.put("MENU_NAME", "清除缓存");
		menu13.put("IMG", "");
		menu13.put("LOCAL_IMG", "mine_home_clearcache");
		menu13.put("ICO_SHOW", false);
		menu13.put("TYPE", "click");
		menu13.put("PATH", "clean");
		menu13.put("PARAMS", "");
		menu13.put("LOGIN", false);
		menu13.put("SELECTCAR", false);

		// The add order, not the variable numbering, sets the list order: menu8 is added last,
		// after the three click entries menu12, menu10 and menu13.
		datas.add(menu1);
		datas.add(menu2);
		datas.add(menu11);
		datas.add(menu3);
		datas.add(menu4);
		datas.add(menu5);
		datas.add(menu9);
		datas.add(menu7);
		datas.add(menu12);
		datas.add(menu10);
		datas.add(menu13);
		datas.add(menu8);

		return datas;
	}

}
