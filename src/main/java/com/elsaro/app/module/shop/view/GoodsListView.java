/*
 * Runs a paged, pull-to-refresh grid of shop items. doQuery, doRefresh and loadMore all lead into
 * doLoad, which stores the query object in queryParam and sends a GET with its filters and paging.
 * The reply returns through the handler to setDatas, which hands the result array to the adapter.
 * Refresh and load-more change the stored query in place, so its start and limit describe the last
 * page requested.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.adapter.GoodsListAdapter;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.grid.MyPullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品列表视图
 * 
 */
public class GoodsListView extends MyPullToRefreshGridView {

	/**
	 * Page sizes for the first page and for each later load; both are 10.
	 */
	private static final int DEFAULT_ROWS = 10;
	private static final int DEFAULT_MORE_ROWS = 10;

	/**
	 * WHAT_STOP only ends the pull indicator; WHAT_QUERY carries a query reply to setDatas.
	 */
	private static final int WHAT_STOP = 0;
	private static final int WHAT_QUERY = 1;

	private GoodsListAdapter myAdapter;
	private JSONArray resultList;

	/**
	 * 查询参数
	 */
	private GoodsQueryParam queryParam;

	public GoodsListView(Context context) {

		super(context);
		initView();

	}

	public GoodsListView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView();

	}

	private void initView() {

		setNoDateText("暂无此类商品，感谢您的关注");
		setErrorText("获取商品失败，请稍后再试");

		myAdapter = new GoodsListAdapter(getContext());

		setAdapter(myAdapter);

		// BOTH enables pull-down, which calls doRefresh, and pull-up, which calls loadMore.
		setMode(Mode.BOTH);

		setOnPull2RefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

				doRefresh();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				loadMore();

			}

		});

	}

	public void setICallback(ICallback callback) {
		myAdapter.setICallback(callback);
	}

	/**
	 * A new query always restarts at offset 0 with 10 rows and is the only path that passes
	 * shouldCache true; a null query makes doLoad build one for the current car.
	 */
	public void doQuery(GoodsQueryParam queryParam) {

		if (queryParam != null) {
			queryParam.setStart(0);
			queryParam.setLimit(DEFAULT_ROWS);
		}

		doLoad(queryParam, true);

	}

	/**
	 * Reuses and changes the stored query object rather than copying it, and does nothing before a
	 * first doLoad has stored one.
	 */
	public void doRefresh() {
		if (queryParam != null) {
			GoodsQueryParam param = queryParam;
			param.setStart(0);
			param.setLimit(DEFAULT_ROWS);

			setRefreshing();

			doLoad(param, false);
		}
	}

	public void loadMore() {
		if (queryParam != null) {
			GoodsQueryParam param = queryParam;
			// The offset advances by the last limit: start 0 and limit 10 give start 10. With 8
			// items in the adapter, 10 > 8, so loading stops; with exactly 10 items the next page
			// is requested. The advanced start stays in queryParam even when loading stops.
			param.setStart(param.getStart() + param.getLimit());
			param.setLimit(DEFAULT_MORE_ROWS);

			if (param.getStart() > myAdapter.getCount()) {

				handler.sendEmptyMessage(WHAT_STOP);

			} else {
				doLoad(param, false);
			}
		}
	}

	private void doLoad(GoodsQueryParam queryParam, boolean shouldCache) {

		setInitMsg();

		if (queryParam == null) {

			CarInfo car = MainApp.getCarMgr().getCarInfo();
			
			// Without a query or a car, the user is told to pick a car and the pull indicator is
			// ended, so the UI does not hang in the refreshing state.
			if (car == null) {
				Toast.makeText(getContext(), "请先选择您的车型，以便提供适合的商品！", Toast.LENGTH_LONG).show();

				handler.sendEmptyMessage(WHAT_STOP);

				return;
			}

			// parseInt throws NumberFormatException when the car id is not numeric.
			queryParam = new GoodsQueryParam(Integer.parseInt(car.getCuid()));
			queryParam.setStart(0);
			queryParam.setLimit(DEFAULT_ROWS);
		}
		
		this.queryParam = queryParam;

		String url = EnvMgr.getAppCtx() + "/GoodsAction/query.do";

		Map<String, String> params = new HashMap<>();

		params.put("carId", queryParam.getCarId() + "");

		params.put("emm",
				LogMgr.getInstance(getContext()).getModelPath("GoodsListView"));

		if (MainApp.getLocationMgr().getLastLocationInfo() != null) {
			LocationInfo locationInfo = MainApp.getLocationMgr()
					.getLastLocationInfo();
			// The location is sent under "get" as "latitude,longitude".
			String loc = locationInfo.getLatitude() + ","
					+ locationInfo.getLongitude();
			params.put("get", loc);
		}

		// Each filter list is sent as a JSON array string, and only when it is set.
		if (queryParam.getItemIds() != null) {
			params.put("itemIds", JSONArray.toJSONString(queryParam.getItemIds()));
		}
		
		if (queryParam.getBrandIds() != null) {
			params.put("brandIds", JSONArray.toJSONString(queryParam.getBrandIds()));
		}
		
		if (queryParam.getCatIds() != null) {
			params.put("catIds", JSONArray.toJSONString(queryParam.getCatIds()));
		}
		
		params.put("start", queryParam.getStart() + "");
		params.put("limit", queryParam.getLimit() + "");
		params.put("orderBy", queryParam.getOrderBy());

		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(shouldCache);
		req.setWhat(WHAT_QUERY);

		HttpUtils.get(getContext(), req, handler);

	}

	private void setDatas(JSONObject jo) {

		if (jo.getBooleanValue("success")) {

			// The reply echoes the request parameters as a JSON string. Its start tells whether
			// this is a first page; if it is absent or cannot be parsed, start stays 0.
			String paramStr = jo.getString("params");

			int start = 0;
			if (paramStr != null) {
				try {
					JSONObject params = JSONObject.parseObject(paramStr);
					start = params.getIntValue("start");
				}catch(Exception e){
					Log.i("CCH360", "params转换JSON出错，原因：" + e.getMessage());
				}
			}
			
			resultList = jo.getJSONArray("result");

			// start > 0 marks a later page for the adapter; for example, start 10 passes true and
			// start 0 passes false.
			myAdapter.setDatas(resultList, start > 0);

		} else {

			// On failure, the server message goes to setErrorMsg and the adapter is left as it
			// was.
			String msg = jo.getString("msg");
			setErrorMsg(msg);

		}

	}

	/**
	 * Bound to the Looper of the constructing thread, so setDatas and onRefreshComplete run on
	 * that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_STOP:
				onRefreshComplete();
				break;
			case WHAT_QUERY:
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				setDatas(jo);
				break;

			default:
				break;
			}

		}

	};

	public GoodsListAdapter getMyAdapter() {
		return myAdapter;
	}

	public GoodsQueryParam getQueryParam() {
		return queryParam;
	}

}
