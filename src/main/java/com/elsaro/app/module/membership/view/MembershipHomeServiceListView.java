/*
 * Loads the services of one membership into a MemberShipHomeServiceAdapter that this list creates
 * and owns. refreshData takes a membership id and sends it as the "membershipid" parameter. The
 * handler routes the parsed reply to setDatas, which hands the result array to the adapter and
 * then resizes this list to fit its rows. The home view registers row clicks on this adapter
 * through getMyAdapter, and reads rows back through getAdapter.
 */
package com.elsaro.app.module.membership.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ListUtils;

import java.util.HashMap;
import java.util.Map;

public class MembershipHomeServiceListView extends ListView {
	/**
	 * Reply codes. WHAT_STOP is accepted and does nothing.
	 */
	private static final int WHAT_STOP = 0x000;
	private static final int WHAT_QUERY = 0x001;

	private static final int DEFAULT_ROWS = 10;
	private GoodsQueryParam queryParam;
	/**
	 * The adapter is package-visible as well as exposed through getMyAdapter.
	 */
	MemberShipHomeServiceAdapter myAdapter;
	private ICallback girdItemClick;
	public void setGirdItemClick(ICallback girdItemCallback) {
		this.girdItemClick = girdItemCallback;
	}
	public MembershipHomeServiceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MembershipHomeServiceListView(Context context) {
		super(context);
		initView();
	}

	private LocationInfo locainfo;
	/**
	 * The adapter is built and attached at construction, so a caller can register a listener on it
	 * before any data loads.
	 */
	private void initView(){

		this.locainfo = MainApp.getLocationMgr().getLastLocationInfo();

		myAdapter = new MemberShipHomeServiceAdapter(getContext());

		setClickable(false);

		setAdapter(myAdapter);



	}
	public void setICallback(ICallback callback) {
		myAdapter.setICallback(callback);
	}

	public void refreshData(String membershipid) {
		doLoad(membershipid);
	}

	/**
	 * The id is sent as given. The request is uncached, shows a mask and is tagged WHAT_QUERY so
	 * the handler picks it up.
	 */
	private void doLoad(String membershipid) {

		Map<String, String> params = new HashMap<>();
		params.put("membershipid", membershipid);

		String url = EnvMgr.getAppCtx()
				+ "/MemberShipAction/getMemberShipServiceDetailList.do";

		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(false);
		req.setShowMask(true);
		req.setWhat(WHAT_QUERY);
		HttpUtils.get(getContext(), req, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_QUERY:
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				setDatas(jo);
				break;
			case WHAT_STOP:
				break;
			}

		}
	};
	private JSONArray resultList;
	/**
	 * On success, "params" is parsed only to read "start", and a parse error is logged at info
	 * level. On failure, the current rows stay as they are.
	 */
	private void setDatas(JSONObject jo) {
		if (jo.getBooleanValue("success")) {
			String paramStr = jo.getString("params");
			if (paramStr != null) {
				try {
					JSONObject.parseObject(paramStr).getIntValue("start");
				} catch (Exception e) {
					Log.i("CCH360", "params转换JSON出错，原因：" + e.getMessage());
				}
			}

			resultList = jo.getJSONArray("result");
			myAdapter.setDatas(resultList);
			// This runs after the adapter update, so the measured height covers the new rows.
			ListUtils.setListViewHeightBasedOnChildren(this);

		} else {
			jo.getString("msg");

		}

	}

	public MemberShipHomeServiceAdapter getMyAdapter() {
		return myAdapter;
	}


}
