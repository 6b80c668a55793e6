/*
 * Shows maintenance items for the given item IDs or maintenance type, and lets the user change the
 * city used for the list. onCreate needs either a non-empty "itemIdList" extra or a non-zero
 * "maintainType"; otherwise it shows a toast and finishes. With valid extras, the list view
 * receives the type and IDs. If the last known location has a city name, an action-bar label shows
 * it and opens DistrictSelectAct when tapped. onActivityResult handles three results: a chosen
 * station, added item data, and a new district, which updates the stored location and city label
 * and reloads the list.
 */
package com.elsaro.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.common.activity.DistrictSelectAct;
import com.elsaro.app.module.common.view.DistrictSelectView;
import com.elsaro.app.module.shop.view.ShopListView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class ShopListAct extends BaseActionBarReturnAct {
	private ArrayList<Integer> itemIdList;
	private int maintainType;

	private ShopListView shopListView;

	private DistrictSelectView districtSelectView;
	private DialogReq req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is 0 even when the extras leave it out.
		maintainType = 0;
		super.onCreate(savedInstanceState);
		setTitle("保养项目");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			itemIdList = bundle.getIntegerArrayList("itemIdList");
			maintainType = bundle.getInt("maintainType", 0);
		}
		LogMgr.getInstance(this).logClientInfo("ShopListAct");// 记录日志
		shopListView = new ShopListView(this);
		setContentView(shopListView);

		// && binds tighter than ||, so the test reads (list non-empty) or (type non-zero); an
		// empty list with type 2 still loads.
		if (itemIdList != null && !itemIdList.isEmpty()
				|| maintainType != 0) {
			createRightView(R.drawable.pin_location);
			shopListView.setMaintainType(maintainType);
			shopListView.refreshData(itemIdList);
			// The city label is created only when a stored location has a non-blank city name;
			// otherwise actionRight and cityText stay null.
			LocationInfo locationInfo = MainApp.getLocationMgr()
					.getLastLocationInfo();
			if (locationInfo != null) {
				String city = locationInfo.getCityName();
				if (StringUtils.isNotBlank(city)) {
					actionRight = createRight(LayoutInflater.from(this)
							.inflate(R.layout.home_actionbar_left, null));
					actionRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showLocationView();
						}
					});
					cityText = (TextView) actionRight
							.findViewById(R.id.home_actionbar_left_city);
					cityText.setText(city);
					cityName = city;
				}
			}
		} else {
			Toast.makeText(
					this,
					MainApp.getStringMgr().get("ShopListAct_CSYW", "缺少参数！"),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Overridden with an empty body, so a confirm click does nothing on this screen.
	 */
	@Override
	protected void onConfirmClick(View v) {
	}

	private View actionRight;
	private String cityName = "";
	private TextView cityText;

	/**
	 * 显示修改城市界面
	 */
	private void showLocationView() {
		LogMgr.getInstance(this).logClientInfo("ShopListAct_DistrictSelectView");
		Bundle bundle = new Bundle();
		bundle.putBoolean("SELECTCITY", true);
		// The "SELECTCITY" flag asks the district screen for a city; the answer returns in
		// onActivityResult under DistrictSelectRequestCode.
		ActivityHelper.toActForResult(ShopListAct.this, DistrictSelectAct.class, bundle, ActResult.DistrictSelectRequestCode);
	}

	private ICallback resule = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			if (objects != null && objects.length > 0) {
				JSONObject jo = (JSONObject) objects[0];
				LocationInfo location = new LocationInfo();
				location.setCityCode(jo.getString("CITY"));
				location.setCityName(jo.getString("CITY_NAME"));
				location.setUpdateTime(new Date());
				changeCity(location.getCityName());
				MainApp.getLocationMgr().setLocationInfo(location);
			}
			if (req != null) {
				req.dismiss();
			}
		}
	};

	/**
	 * Ignores blank names and the case where no city label was created, so cityName and the label
	 * stay in step.
	 */
	private void changeCity(String cityName) {
		if (StringUtils.isNotBlank(cityName) && cityText != null) {
			this.cityName = cityName;
			cityText.setText(cityName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Each branch acts only when the matching result code came back, so a cancelled child
		// screen leaves the list unchanged.
		switch (requestCode) {
		// A station result carries a JSON object under "station", and its SERVICE_ID replaces the
		// station in the list.
		case 12:
			if (responseCode == 12) {
				String objStr = intent.getStringExtra("station");
				JSONObject obj = JSONObject.parseObject(objStr);
				int stationId = obj.getIntValue("SERVICE_ID");
				shopListView.modifyStation(stationId);
			}
			break;
		case 10100:
			// Item results carry a JSON array under "data" and the item it belongs to under
			// "itemId", which defaults to 0.
			if (responseCode == 10101) {
				String objStr = intent.getStringExtra("data");
				int id = intent.getIntExtra("itemId", 0);
				JSONArray obj = JSONArray.parseArray(objStr);
				shopListView.addDatas(id, obj);
			}
			break;
		case ActResult.DistrictSelectRequestCode:
			if (responseCode == ActResult.DistrictSelectResultCode) {
				String des = intent.getStringExtra("district");
				// A null or empty district string is skipped and nothing changes.
				if (des != null && !des.isEmpty()) {
					JSONObject jo = JSON.parseObject(des);

					LocationInfo location = new LocationInfo();
					location.setCityCode(jo.getString("CITY"));
					location.setCityName(jo.getString("CITY_NAME"));
					location.setUpdateTime(new Date());
					changeCity(location.getCityName());
					// The new city is saved through updateLocationInfo, then the list reloads with
					// the same item IDs.
					MainApp.getLocationMgr()
							.updateLocationInfo(location);
					if (shopListView != null) {
						shopListView.refreshData(itemIdList);
					}
				}
			}
			break;
		}
	}
}
