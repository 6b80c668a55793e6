/*
 * Loads and shows the detail of one station. initAct reads the station id, type and selected item
 * ids from the extras, hides the detail view and calls refreshData. refreshData sends a GET
 * request with the id, the type and, when a last-known location exists, its coordinates as JSON.
 * The response comes back to the handler tagged with STATION_ASK_INFO. On success the result and
 * the item ids go to the view, which is then shown; on failure the server's "msg" is toasted.
 * initAct and refreshData are protected, so subclasses can reuse or replace them.
 */
package com.elsaro.app.module.station.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.station.view.StationDetailView;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务店详情
 * 
 * @ClassName: StationDetailAct
 */
public class StationDetailAct extends BaseActionBarReturnAct {
	protected String cuid;
	protected int type;// type类型 1-维修 2-清洗
	protected StationDetailView view;
	DecimalFormat df = new DecimalFormat("0.00");
	private float cost = 0f;
	/**
	 * Request tag set through setWhat, so the handler can tell which request a message answers.
	 */
	private static final int STATION_ASK_INFO = 111;
	/**
	 * Item ids from the extras, passed unchanged to the view together with the server result.
	 */
	private ArrayList<Integer> items;
	/**
	 * Last-known location. It may be null, and then no location parameter is sent.
	 */
	LocationInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct();
	}

	protected void initAct() {
		setTitle(R.string.home_bottombar_nav_4_text);
		setContentView(R.layout.station_all_detail_view);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || StringUtils.isBlank(bundle.getString("cuid"))) {
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
			finish();
			if (bundle == null) {
				return;
			}
		}
		items = bundle.getIntegerArrayList("items");
		cuid = bundle.getString("cuid");
		type = bundle.getInt("type");

		view = (StationDetailView) findViewById(R.id.station_detail_view);
		view.setType(type);
		// Kept hidden until a successful response fills it.
		view.setVisibility(View.GONE);
		info = MainApp.getLocationMgr().getLastLocationInfo();
		refreshData(cuid, type);
	}

	/**
	 * 刷新服务店详情
	 * @param cuid 店铺云端id
	 * @param type 1-维修类店铺2-清洗类店铺
	 */
	protected void refreshData(String cuid, int type) {
		String url = EnvMgr.getAppCtx() + "/StationAction/getStationDetails.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", cuid);
		// The type is sent as a decimal string, e.g. 2 becomes "2".
		params.put("type", type + "");
		if (info != null) {
			JSONObject location = new JSONObject();
			// The coordinates go into a small JSON object under "long" and "lat", which is sent as
			// one string parameter.
			location.put("long", info.getLongitude());
			location.put("lat", info.getLatitude());
			params.put("locationInfo", location.toString());
		}
		HttpReq req = new HttpReq(url, params);
		req.setWhat(STATION_ASK_INFO);
		req.setShowMask(true);
		HttpUtils.get(StationDetailAct.this, req, handler);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The response body arrives as a string under the "response" key of the message data
			// and is parsed before the switch.
			String rp = msg.getData().getString("response");
			JSONObject data = JSON.parseObject(rp);
			switch (msg.what) {
			case STATION_ASK_INFO:
				// getBooleanValue yields false when "success" is missing, so a response without
				// that flag takes the failure branch.
				boolean flag = data.getBooleanValue("success");
				if (flag) {
					JSONObject result = data.getJSONObject("result");
					view.setViewData(result,items);
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
					Toast.makeText(StationDetailAct.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

}
