/*
 * Hosts the two-pane category screen and loads its data. refreshData sends a GET request to the
 * category endpoint, adding the last known location when there is one. On success the handler
 * fills the left list, whose auto-selection of row 0 fires leftCallback, which passes that row's
 * CATEGORY object to the right list. A failure shows the server's msg as a toast. connectCount and
 * isLoad let window-focus events retry the load.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.view.NotNetworkWifiRefreshView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.NetworkMgr;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ShopCategoryView extends LinearLayout {

	private final static int WHAT_INIT = 1;

	private ShopCategoryLeftList leftList;

	private ShopCategoryRightList rightlist;

	private NotNetworkWifiRefreshView wifiRefreshView;

	public ShopCategoryView(Context context) {
		super(context);
		initView();
	}

	public ShopCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.shop_category, this, true);

		leftList = (ShopCategoryLeftList) findViewById(R.id.shop_category_left);

		rightlist = (ShopCategoryRightList) findViewById(R.id.shop_category_right);

		leftList.setCallback(leftCallback);

		wifiRefreshView = (NotNetworkWifiRefreshView) findViewById(R.id.NotNetworkWifiRefreshView);
		// The offline banner is shown and wired up only when there is no network at construction
		// time. The request below is sent either way, and a successful response hides the banner.
		if(!NetworkMgr.isNetworkAvailable(getContext())){
			wifiRefreshView.setVisibility(View.VISIBLE);
			wifiRefreshView.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshData();
				}
			});
		}
		
		refreshData();
	}

	public void refreshData() {
		// This counter goes up on every call, including banner taps, so manual retries use up the
		// same allowance that onWindowFocusChanged checks.
		connectCount++;
		Map<String, String> params = new HashMap<String, String>();

		LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
		if (locationInfo != null) {
			// For example, latitude 30.5 and longitude 114.3 give geo=30.5,114.3.
			params.put("geo", locationInfo.getLatitude() + "," + locationInfo.getLongitude());
		}
		String url = EnvMgr.getAppCtx() + "/GoodsAction/getCategory.do";
		HttpReq req = new HttpReq(url);
		req.setWhat(WHAT_INIT);
		req.setShowMask(true);
		req.setParams(params);
		HttpUtils.get(getContext(), req, handler);
	}

	/**
	 * Set only by a successful response. Once it is true, focus changes no longer send requests.
	 */
	private boolean isLoad = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// retry loading on focus until loaded, at most three requests in total
		if (hasFocus) {
			if (!isLoad && connectCount < 3) {
				refreshData();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private ICallback leftCallback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			if (objects != null && objects.length > 0) {
				JSONObject jo = (JSONObject) objects[0];
				// Each left-list item must carry a CATEGORY object holding the ADVERT and CATEGORY
				// arrays that ShopCategoryRightList.setDatas reads.
				rightlist.setDatas(jo.getJSONObject("CATEGORY"));
			}
		}
	};

	/**
	 * Starts at 0. Since initView already calls refreshData once, focus events can add at most two
	 * more requests.
	 */
	private int connectCount = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			// Only WHAT_INIT is handled; a message with any other what is parsed and then ignored.
			switch (msg.what) {
			case WHAT_INIT:
				// isLoad is set before the list is filled, so the callback chain that setDatas
				// triggers runs with loading already marked done.
				if (jo.getBooleanValue("success")) {
					isLoad = true;
					JSONArray ja = jo.getJSONArray("result");
					leftList.setDatas(ja);
					wifiRefreshView.setVisibility(View.GONE);
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

}
