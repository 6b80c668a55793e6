/*
 * Fetches a car's claim records and shows them as a display-only list through
 * EnsuranceRecordListAdapter. doQuery builds a GET request carrying the car id, a log path and,
 * when known, the last location. The Handler parses the reply, and setDatas fills the adapter only
 * when the reply's "success" flag is true.
 */
package com.elsaro.app.module.ensurancerecord.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ListUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 理赔记录列表界面
 * 
 */
public class EnsuranceRecordListView extends ListView {
	private final static int WHAT_QUERY = 1;

	private JSONArray resultList;
	private EnsuranceRecordListAdapter myAdapter;
	private GoodsQueryParam queryParam;

	private String mycarId;

	public EnsuranceRecordListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EnsuranceRecordListView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		myAdapter = new EnsuranceRecordListAdapter(getContext());

		// Rows are for display only, and no item click listener is set.
		this.setClickable(false);

		this.setAdapter(myAdapter);
	}

	public void setICallback(ICallback callback) {
		myAdapter.setICallback(callback);
	}

	/**
	 * 请求数据
	 * 
	 */
	public void doQuery(String mycarid) {
		doLoad(mycarid, true);
	}

	private void doLoad(String mycarid, boolean shouldCache) {
		mycarId = mycarid;

		String url = EnvMgr.getAppCtx()
				+ "/EnsuranceQueryAction/getEnsurancePayList.do";

		Map<String, String> params = new HashMap<String, String>();
		// "emm" carries the log path for this view, as provided by LogMgr.
		params.put("emm", LogMgr.getInstance(getContext()).getModelPath(
				"EnsuranceRecordListView"));
		// The "get" parameter is sent only when a last location exists, formatted as
		// "latitude,longitude".
		if (MainApp.getLocationMgr().getLastLocationInfo() != null) {
			LocationInfo locationInfo = MainApp.getLocationMgr()
					.getLastLocationInfo();
			params.put("get", locationInfo.getLatitude() + ","
					+ locationInfo.getLongitude());
		}
		// Appending "" makes a null id go out as the text "null".
		params.put("mycarsid", mycarid + "");
		HttpReq req = new HttpReq(url, params);

		req.setShouldCache(shouldCache);
		req.setWhat(WHAT_QUERY);
		req.setShowMask(true);
		// Unlike the quotation list, this request uses GET with a parameter map.
		HttpUtils.get(this.getContext(), req, handler);
	}

	/**
	 * 异步获取数据后，解析数据
	 * 
	 * @param jo
	 */
	private void setDatas(JSONObject jo) {
		// getBooleanValue gives false when "success" is missing, so such replies go to the else
		// branch.
		if (jo.getBooleanValue("success")) {

			resultList = jo.getJSONArray("result");
				// Runs whenever success is true, so a missing or empty result clears earlier rows,
				// because the adapter treats null as empty.
				myAdapter.setDatas(resultList);

			ListUtils.setListViewHeightBasedOnChildren(this);

		} else {
			// On failure the adapter's rows and the list height are left as they were.
			String msg = jo.getString("msg");
		}
	}

	public EnsuranceRecordListAdapter getMyAdapter() {
		return myAdapter;
	}

	/**
	 * Assigned during field initialization, before the constructor body runs, so it exists before
	 * any doLoad call.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_QUERY:
				// The reply body arrives as the "response" string in the message bundle and is
				// parsed as a single JSON object.
				String rp = msg.getData().getString("response");

				JSONObject jo = JSONObject.parseObject(rp);
				setDatas(jo);

				break;
			}
		}
	};

	public GoodsQueryParam getQueryParam() {
		return queryParam;
	}
}
