/*
 * Shows a station's comments in a pull-to-refresh list that loads pages of ten from the
 * getStationComments endpoint. Pulling down, or calling refreshData, requests offset 0. Pulling up
 * requests the offset kept in limit. Both go through loadData, which stores the request values in
 * fields before sending. The shared handler parses the reply, clears the accumulated list when the
 * echoed start is 0, appends the page, and hands the whole list to the callback and the adapter.
 */
package com.elsaro.app.module.station.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.station.adapter.StationCommentAdapetr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.list.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationCommentListView extends MyPullToRefreshListView {
	private StationCommentAdapetr adapter;
	private int start;
	private int limit;
	private String stationId;
	/**
	 * Receives the full accumulated comment list after each successful page, not just the newly
	 * loaded page.
	 */
	private ICallback iCallback;
	private List<JSONObject> datas = new ArrayList<>();
	public StationCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public StationCommentListView(Context context) {
		super(context);
		initView();
	}
	public void setICallback(ICallback iCallback) {
		this.iCallback = iCallback;
	}

	private void initView() {
		// BOTH turns on pull-down refresh and pull-up paging, and the listener below routes each
		// gesture to its loader.
		setMode(Mode.BOTH);
		setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				doRefreshData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				loadMore();
			}
		});
		getRefreshableView().setDividerHeight(2);
		adapter = new StationCommentAdapetr(getContext());
		setAdapter(adapter);
	}

	private void doRefreshData() {
		loadData(stationId, 0, 10, true);
	}

	private void loadMore() {
		// The next page starts after the comments loaded so far, which the response handler keeps
		// in limit.
		loadData(stationId, limit, 10, true);
	}
	public void refreshData(String stationId) {
		this.stationId = stationId;
		doRefreshData();
	}
	/**
	 * Overwrites stationId, start and limit before sending; the handler later reads the limit
	 * field, so it holds the page size of the latest request until a reply arrives.
	 */
	private void loadData(String stationId,int start,int limit, boolean shouldCache) {
		this.stationId = stationId;
		this.start = start;
		this.limit = limit;
		String url = EnvMgr.getAppCtx() + "/StationAction/getStationComments.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", stationId);
		params.put("start", start + "");
		params.put("limit", limit + "");
		HttpReq req = new HttpReq(url);
		req.setParams(params);
		req.setShouldCache(shouldCache);
		HttpUtils.get(getContext(), req, handler);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			String para = jo.getString("params");
			JSONObject params = JSONObject.parseObject(para);
			if(jo.getBooleanValue("success")){
				JSONArray list = jo.getJSONArray("result");
				// start is taken from the params returned in the response, not from the field, so
				// the clear-or-append choice follows the request that produced this reply.
				start = params.getIntValue("start");
				if(start==0){
					datas.clear();
				}
				// Turns limit into the next offset: a refresh sends start 0 and limit 10, giving
				// 10; the next load sends start 10 and limit 10, giving 20.
				limit = start + limit;
				for (int i = 0; i < list.size(); i++) {
					JSONObject data = list.getJSONObject(i);
					datas.add(data);
				}
				if (iCallback!=null) {
					iCallback.onCallback(datas);
				}
				adapter.setDatas(datas);
			}
			// Runs on failure too, so the pull indicator stops even when success is false.
			setCompleteMsg();
			onRefreshComplete();
		}
	};
}
