/*
 * Shows a list of service items received as a JSON array in the "data" extra, together with an id
 * list from "items". onCreate parses the array, sets the layout and a title looked up by key with
 * a default, then calls init. init attaches a StationItemsAdapter to the nested list, and setData
 * hands it both the array and the ids.
 */
package com.elsaro.app.module.station.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.adapter.StationItemsAdapter;
import com.welriza.android.common.widget.list.NestListView;

import java.util.ArrayList;

public class StationRepairListAct extends BaseActionBarReturnAct {
	private JSONArray array;
	private NestListView itemsList;
	private StationItemsAdapter stationItemsAdapter;
	private ArrayList<Integer> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getIntent().getExtras();
		// Without a bundle the screen toasts, finishes and returns before any layout is set.
		if(bundle==null){
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String data=bundle.getString("data");
		items=bundle.getIntegerArrayList("items");
		// A parse failure is only printed. array then stays null, setData skips the adapter, and
		// the list stays empty.
		try {
			array = JSONArray.parseArray(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.repair_itemlist_view);
		// The title is looked up under "StationRepairListAct_title" and falls back to the given
		// default text.
		setTitle(MainApp.getStringMgr().get("StationRepairListAct_title", "服务项目"));
		init();
	}

	private void init() {
		itemsList = (NestListView) findViewById(R.id.service_item_list);
		stationItemsAdapter=new StationItemsAdapter(this);
		itemsList.setAdapter(stationItemsAdapter);
		setData();
		LogMgr.getInstance(this).logClientInfo("StationRepairListAct");
	}

	private void setData() {
		if (array != null) {
			stationItemsAdapter.setDatas(array,items);
		}
	}
}
