/*
 * Loads the membership types for sale into a MemberShipSaleAdapter that this list creates and
 * owns. refreshData issues a GET, and the handler routes the parsed reply to setDatas. setDatas
 * hands the result array to the adapter, then resizes this list to fit all its rows. setICallback
 * is forwarded to the adapter, which calls it on each data update.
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

public class MemberShipSaleListView extends ListView {
	/**
	 * Reply codes. WHAT_STOP is accepted and does nothing.
	 */
	private static final int WHAT_STOP = 0x000;
	private static final int WHAT_QUERY = 0x001;

	private static final int DEFAULT_ROWS = 10;
	private GoodsQueryParam queryParam;
	private MemberShipSaleAdapter myAdapter;
	private ICallback girdItemClick;
	public void setGirdItemClick(ICallback girdItemCallback) {
		this.girdItemClick = girdItemCallback;
	}
	public MemberShipSaleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MemberShipSaleListView(Context context) {
		super(context);
		initView();
	}

	private LocationInfo locainfo;
	/**
	 * The adapter is created and attached here, before any request is made, so setICallback and
	 * getMyAdapter are usable right after construction.
	 */
	private void initView(){
		this.locainfo = MainApp.getLocationMgr().getLastLocationInfo();
		myAdapter = new MemberShipSaleAdapter(getContext());

		setClickable(false);
		setAdapter(myAdapter);


	}
	public void setICallback(ICallback callback) {
		myAdapter.setICallback(callback);
	}

	public void refreshData() {
		doLoad();
	}

	private void doLoad() {
		Map<String, String> params = new HashMap<>();
		params.put("city", locainfo!= null?locainfo.getCityName() :"");
		params.put("city", "");
		String url = EnvMgr.getAppCtx()
				+ "/MemberShipAction/getMemberShipTypeList.do";

		// The request is uncached, shows a mask and is tagged WHAT_QUERY, so the handler parses
		// its reply and passes it to setDatas.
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
	 * On success, the "params" field is parsed only to read "start", and a parse failure is logged
	 * rather than thrown. On failure, the list and adapter are left as they were.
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
			// The height is measured after the adapter has been updated, so it reflects the new
			// row count.
			ListUtils.setListViewHeightBasedOnChildren(this);
		} else {
			jo.getString("msg");

		}

	}

	public MemberShipSaleAdapter getMyAdapter() {
		return myAdapter;
	}


}
