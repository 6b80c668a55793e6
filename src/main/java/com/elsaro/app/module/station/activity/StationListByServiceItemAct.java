/*
 * Lists the stations of one type and opens the matching detail screen on tap. The type comes from
 * the "type" extra, as either a string or an int, and the title from "title". When a row is
 * clicked, the list view calls onCallback with that row as the second argument. Its CUID, LABELCN
 * and bmClassId go into a bundle with the type. Type 1 opens StationDetailAct, type 2 opens
 * StationCleanAct, and other types open nothing.
 */
package com.elsaro.app.module.station.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.station.view.StationListView;
import com.welriza.android.common.develop.ICallback;

import org.apache.commons.lang3.StringUtils;

/**
 * 显示维修服务池页面
 * 
 * @ClassName: StationListByServiceItemAct
 */
public class StationListByServiceItemAct extends BaseActionBarReturnAct implements ICallback {
	private StationListView listView;
	private int stationType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The type may arrive as a string or an int. A blank string falls back to getInt, which
		// gives 0 when absent, and "2" parses to 2. A non-numeric string makes parseInt throw
		// NumberFormatException.
		if (StringUtils.isBlank(bundle.getString("type"))) {
			stationType = bundle.getInt("type");
		} else {
			stationType = Integer.parseInt(bundle.getString("type"));
		}
		String title = bundle.getString("title");
		// Only a toast is shown here; the screen still builds with whatever values were read.
		if (stationType == 0 || StringUtils.isBlank(title)) {
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
		}
		super.setTitle(title);
		listView = new StationListView(this);
		// The list is loaded with an empty string as its first argument and the station type as
		// its second.
		listView.refreshData("", stationType);
		listView.setOnItemClick(this);
		setContentView(listView);
	}

	@Override
	public void onCallback(Object... objects) {
		// objects[1] is read as the clicked row.
		JSONObject data = (JSONObject) objects[1];
		Bundle bundle = new Bundle();
		bundle.putString("cuid", data.getString("CUID"));
		bundle.putInt("type", stationType);
		bundle.putString("labelCn", data.getString("LABELCN"));
		bundle.putString("bmClassId", data.getString("bmClassId"));

		if (stationType == 1) {
			ActivityHelper.toAct(this, StationDetailAct.class, bundle);
		}else if(stationType==2){
			ActivityHelper.toAct(this, StationCleanAct.class, bundle);
		}
	}

}
