/*
 * Lets the user pick service items from a full list and returns the picks to the caller. onCreate
 * reads the items as a JSON array from the "data" extra and any earlier picks from "select". If
 * there are no earlier picks it uses an empty array, so the list always gets a non-null selection.
 * Pressing the choose button returns the list's checked data as JSON. The activity is also the
 * list's callback and shows a popup with the item's itemDesc anchored to the tapped view.
 */
package com.elsaro.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.shop.view.SelfHelpGroupListView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;

import org.apache.commons.lang3.StringUtils;

public class ShopAllItemsAct extends BaseActionBarReturnAct implements
		View.OnClickListener, ICallback {
	private SelfHelpGroupListView listView;
	private View btnView;
	private Button choseItems;
	private DialogReq dialogReq;
	private JSONArray selectData = null;
	private JSONArray datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("全部保养");
		setContentView(R.layout.shop_all_items_act);
		listView = (SelfHelpGroupListView) findViewById(R.id.items_list);
		listView.setAllService(true);
		btnView = findViewById(R.id.btn_layout);
		choseItems = (Button) findViewById(R.id.chose_items);
		choseItems.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		String data = bundle == null ? null : bundle.getString("data");
		String selectStr = bundle == null ? null : bundle.getString("select");
		if (bundle == null || StringUtils.isBlank(data)) {
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
		}
		if (selectStr != null) {
			selectData = JSONArray.parseArray(selectStr);
		}
		// Covers both a missing "select" extra and a string that parses to null.
		if (selectData == null) {// 没有就创建空的数据
			selectData = new JSONArray();
		}
		datas = JSONArray.parseArray(data);
		listView.setDatas(datas, selectData);
		listView.setCallback(this);
	}

	@Override
	public void onClick(View view) {
		if (view == choseItems) {
			Intent intent = new Intent();
			intent.putExtra("data", listView.getCheckData().toJSONString());
			// The caller receives the checked items as a JSON string in the "data" extra under
			// result code 10202.
			setResult(10202, intent);
			finish();
		}
	}

	@Override
	public void onCallback(Object... objects) {
		// Expects the anchor view first and the row JSON second; calls with fewer arguments are
		// ignored.
		if (objects != null && objects.length > 1) {
			try {
				View view = (View) objects[0];
				JSONObject jo = (JSONObject) objects[1];
				View v = LayoutInflater.from(this).inflate(
						R.layout.selfhelp_item_explain, null);
				TextView t = (TextView) v
						.findViewById(R.id.selfhelp_item_explain_text);
				t.setText(jo.getString("itemDesc"));
				dialogReq = new DialogReq(v, view);
				// Tapping outside the popup closes it.
				dialogReq.setClickBackgroundClose(true);
				DialogUtils.showDialog(this, dialogReq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
