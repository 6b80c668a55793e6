/*
 * Shows a list of items for the current car. onCreate builds a bare ListView, sends a GET request
 * with the car id, and passes the reply to the handler. The handler reads the reply text from the
 * message bundle under "response". On success, each element of "result" becomes one two-line row;
 * otherwise the server's "msg" is shown in a toast.
 */
package com.elsaro.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自助保养赠送项目列表（项目名称、说明）
 */
public class GiveItemListAct extends BaseActionBarReturnAct {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.give_item_list_title);
		listView = new ListView(this);
		setContentView(listView);
		Map<String, String> params = new HashMap<String, String>();
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		// Without a selected car the request still goes out, with carId "0".
		params.put("carId", carInfo != null ? carInfo.getCuid() : "0");
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SelfHelpAction/getGiveItems.do", params);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				List<JSONObject> items = jo.getJSONArray("result").toJavaList(JSONObject.class);
				// SimpleAdapter puts each row's "itemName" into text1 and "itemDesc" into text2; a
				// row missing either key shows that line blank.
				listView.setAdapter(new SimpleAdapter(GiveItemListAct.this, items, android.R.layout.simple_list_item_2,
						new String[] { "itemName", "itemDesc" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			} else {
				Toast.makeText(GiveItemListAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
