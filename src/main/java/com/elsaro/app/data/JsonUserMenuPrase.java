/*
 * Builds the fixed menu configuration for the user's own page as a list of fastjson objects, each
 * with the same nine keys: a label, two image fields, an icon flag, an action TYPE with its PATH
 * and PARAMS, and LOGIN and SELECTCAR flags. getInstance lazily creates one shared instance, and
 * writeData assembles a new list on every call. The order of the returned list comes from the add
 * calls at the end, not from the variable numbers.
 */
package com.elsaro.app.data;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的配置菜单json生成
 */
public class JsonUserMenuPrase implements JsonParse {
    /**
     * Private and null until the first getInstance call, so outside code can reach the object only
     * through getInstance.
     */
    private static JsonUserMenuPrase instance = null;

    private JsonUserMenuPrase() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static JsonUserMenuPrase getInstance() {
        if (instance == null) {
            instance = new JsonUserMenuPrase();
        }
        return instance;
    }

    @Override
    public List<JSONObject> writeData() {
        List<JSONObject> datas = new ArrayList<JSONObject>();

        JSONObject object1 = new JSONObject();
        // IMG is left empty in every entry while LOCAL_IMG names a local image, and ICO_SHOW and
        // SELECTCAR are false throughout.
        object1.put("MENU_NAME", "账户信息");
        object1.put("IMG", "");
        object1.put("LOCAL_IMG", "user_info");
        object1.put("ICO_SHOW", false);
        // With TYPE "class", PATH holds a fully qualified activity class name and PARAMS an
        // optional key=value string, which is empty here.
        object1.put("TYPE", "class");
        object1.put("PATH", "com.elsaro.app.module.mine.activity.MineUserInfoAct");
        object1.put("PARAMS", "");
        // LOGIN is true only for the account info and address entries; every other entry sets it
        // to false.
        object1.put("LOGIN", true);
        object1.put("SELECTCAR", false);


        JSONObject object9 = new JSONObject();
        object9.put("MENU_NAME", "收货地址管理");
        object9.put("IMG", "");
        object9.put("LOCAL_IMG", "mine_address");
        object9.put("ICO_SHOW", false);
        object9.put("TYPE", "class");
        object9.put("PATH", "com.elsaro.app.module.mine.activity.MineAddressAct");
        object9.put("PARAMS", "");
        object9.put("LOGIN", true);
        object9.put("SELECTCAR", false);


        JSONObject object2 = new JSONObject();
        object2.put("MENU_NAME", "常见问题");
        object2.put("IMG", "");
        object2.put("LOCAL_IMG", "user_question");
        object2.put("ICO_SHOW", false);
        object2.put("TYPE", "class");
        object2.put("PATH", "com.elsaro.app.module.mine.activity.MineCommHelpAct");
        // This entry and the next one use the same PATH class and differ only in the contextComm
        // value carried in PARAMS.
        object2.put("PARAMS", "contextComm=commProblem");
        object2.put("LOGIN", false);
        object2.put("SELECTCAR", false);

        JSONObject object3 = new JSONObject();
        object3.put("MENU_NAME", "用户帮助");
        object3.put("IMG", "");
        object3.put("LOCAL_IMG", "user_help");
        object3.put("ICO_SHOW", false);
        object3.put("TYPE", "class");
        object3.put("PATH", "com.elsaro.app.module.mine.activity.MineCommHelpAct");
        object3.put("PARAMS", "contextComm=userHelpAct");
        object3.put("LOGIN", false);
        object3.put("SELECTCAR", false);

        JSONObject object4 = new JSONObject();
        object4.put("MENU_NAME", "意见反馈");
        object4.put("IMG", "");
        object4.put("LOCAL_IMG", "user_feeb");
        object4.put("ICO_SHOW", false);
        object4.put("TYPE", "class");
        object4.put("PATH", "com.elsaro.app.module.mine.activity.MineFeedBackAct");
        object4.put("PARAMS", "");
        object4.put("LOGIN", false);
        object4.put("SELECTCAR", false);

        JSONObject object5 = new JSONObject();
        object5.put("MENU_NAME", "客服电话");
        object5.put("IMG", "");
        object5.put("LOCAL_IMG", "custom_service_phone");
        object5.put("ICO_SHOW", false);
        // With TYPE "click", PATH is a short keyword instead of a class name; here PARAMS carries
        // the phone number for the call keyword, while the update and clean entries leave it
        // empty.
        object5.put("TYPE", "click");
        object5.put("PATH", "call");
        object5.put("PARAMS", "400-000-0000");
        object5.put("LOGIN", false);
        object5.put("SELECTCAR", false);

        JSONObject object6 = new JSONObject();
        object6.put("MENU_NAME", "检测更新");
        object6.put("IMG", "");
        object6.put("LOCAL_IMG", "check_update");
        object6.put("ICO_SHOW", false);
        object6.put("TYPE", "click");
        object6.put("PATH", "update");
        object6.put("PARAMS", "");
        object6.put("LOGIN", false);
        object6.put("SELECTCAR", false);

        JSONObject object7 = new JSONObject();
        object7.put("MENU_NAME", "清除缓存");
        object7.put("IMG", "");
        object7.put("LOCAL_IMG", "clean_cache");
        object7.put("ICO_SHOW", false);
        object7.put("TYPE", "click");
        object7.put("PATH", "clean");
        object7.put("PARAMS", "");
        object7.put("LOGIN", false);
        object7.put("SELECTCAR", false);


        JSONObject object8 = new JSONObject();
        object8.put("MENU_NAME", "关于");
        object8.put("IMG", "");
        object8.put("LOCAL_IMG", "application_about");
        object8.put("ICO_SHOW", false);
        object8.put("TYPE", "class");
        object8.put("PATH", "com.elsaro.app.module.mine.activity.MineAboutUsAct");
        object8.put("PARAMS", "");
        object8.put("LOGIN", false);
        object8.put("SELECTCAR", false);

        // Seven entries are added in this order: account info, address management, common
        // questions, service phone, check update, clear cache, about; object9 is placed second
        // even though its number is the highest.
        datas.add(object1);
        datas.add(object9);
        datas.add(object2);
        datas.add(object5);
        datas.add(object6);
        datas.add(object7);
        datas.add(object8);
        return datas;
    }
}
