/*
 * Shows a pull-to-refresh list of stations fetched from queryStationList.do, ten at a time. Each
 * request sends the city name, station type, an optional service item id, the last known
 * coordinates, and the start and limit. One lazily created Handler receives the responses. Pulling
 * down reloads from start 0, and pulling up continues from lastIndex, which is worked out from the
 * paging values the server echoes back. A response with start 0 replaces the stored rows, while
 * later pages append to them. BONUSINFO in a response shows a banner header for types other than
 * 1. Callers start loading through refreshData or refreshDataByServiceItem.
 */
package com.elsaro.app.module.station.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.station.adapter.StationListAdapter;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.list.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 网点列表View
 * 
 *
 */
public class StationListView extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

	private MyPullToRefreshListView listView;
	private Handler handler;
	/**
	 * Last known location, read again on every load.
	 */
	private LocationInfo info;
	private int stationType;
	/**
	 * Rows collected across pages; the adapter and getDatas hand out this same list.
	 */
	private List<JSONObject> datas=new ArrayList<JSONObject>();
	private StationListAdapter adapter;

	public StationListView(Context context) {
		super(context);
		initView();
	}

	public StationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/** 点击回调 */
	private ICallback itemClickCallback;

	public void setOnItemClick(ICallback onItemClick){
		itemClickCallback = onItemClick;
	}

	private LinearLayout footView;
	private LinearLayout headView;
	/**
	 * Start index for the next pull-up: the server's echoed start plus limit, e.g. start 10 and
	 * limit 10 give 20.
	 */
	private int lastIndex;
	/**
	 * Set true by a successful response and false by a failed one; it keeps its previous value
	 * while a request is pending.
	 */
	private boolean loadOver=false;
	private String cityName = "";
	/**
	 * Reused across loads; its coordinates are overwritten only when a location exists, otherwise
	 * the previous values or an empty object are sent.
	 */
	private JSONObject locaInfo;
	private ICallback networkCallback; 

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.station_list_view, this, true);

		headView = (LinearLayout) findViewById(R.id.station_list_headview);
		footView = (LinearLayout) findViewById(R.id.station_list_footview);
		// Tapping this button switches how the adapter displays its rows.
		viewTriggleBtn = (FontAwesomeText) findViewById(R.id.list_viewtriggle);
		viewTriggleBtn.setOnClickListener(this);
		initDataView();
	}

	/**
	 * Null views are ignored; others are appended after the footer's existing children.
	 */
	public void addFootViewContent(View v) {
		if (v != null) {
			footView.addView(v);
		}
	}



	private void initDataView() {
		
		
		listView = (MyPullToRefreshListView) findViewById(R.id.station_list_view);
		listView.getRefreshableView().setVerticalScrollBarEnabled(false);
		listView.setNoDateText(getResources().getString(R.string.no_station_in_area));
		listView.setErrorText(getResources().getString(R.string.get_station_failed));
		listView.getRefreshableView().setSelector(getResources().getDrawable(R.drawable.view_theme4));

		// BOTH enables pull-down refresh and pull-up load more.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(this);
		locaInfo = new JSONObject();

		//更新位置
		MainApp.getLocationMgr().updataLocation();

		listView.setOnPull2RefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});


		adapter = new StationListAdapter(getContext());
		listView.setAdapter(adapter);
	}

	

	/**
	 * Only the pull-down refresh asks for the loading mask; the other entry points pass false.
	 */
	private void doRefresh() {
		loadData(0, 10, DATA_LOAD, true);
	}

	private void loadMore() {
		loadData(lastIndex, 10, DATA_LOAD, false);
	}
	
	/**
	 * 刷新数据，重新加载数据
	 */
	public void refreshData(String city,int type){
		if(StringUtils.isBlank(city)){
			LocationInfo li = MainApp.getLocationMgr().getLastLocationInfo();
			if(li != null){
				city = li.getCityName();
			}
		}
		cityName = city;
		stationType = type;
		loadData(0, 10, DATA_LOAD, false);
	}
	private int serviceItemId;
	/**
	 * 刷新数据，重新加载数据
	 */
	public void refreshDataByServiceItem(String city,int itemid){
		if(StringUtils.isBlank(city)){
			LocationInfo li = MainApp.getLocationMgr().getLastLocationInfo();
			if(li != null){
				city = li.getCityName();
			}
		}
		cityName = city;
		serviceItemId =itemid;
		loadDataByServiceItem(0, 10, DATA_LOAD, false);
	}
	

	/**加载服务点-按服务项目查询*/
	private void loadDataByServiceItem(int index, int size, int what, boolean showMask) {
		
		listView.setInitMsg();
		info = MainApp.getLocationMgr().getLastLocationInfo();
		if(null != info){
			locaInfo.put("long", info.getLongitude());
			locaInfo.put("lat", info.getLatitude());
		}

		String serverAdd = EnvMgr.getAppCtx()+"/StationAction/queryStationList.do";
		String url = serverAdd;
		HttpReq req = new HttpReq(url);
		req.setWhat(what);
		req.setShowMask(showMask);
		Map<String, String> options = new HashMap<String, String>();
		options.put("cityName", cityName);
		options.put("type", stationType+"");
		options.put("serviceitemid", serviceItemId+"");
		options.put("locationInfo",locaInfo.toString());
		options.put("start", index+"");
		options.put("limit", size+"");
		req.setParams(options);
		HttpUtils.get(getContext(), req, getMyHandler());
	}
	
	/***
	 * 加载服务点列表
	 * */
	private void loadData(int index, int size, int what, boolean showMask) {
		
		listView.setInitMsg();
		info = MainApp.getLocationMgr().getLastLocationInfo();
		if(null != info){
			locaInfo.put("long", info.getLongitude());
			locaInfo.put("lat", info.getLatitude());
		}

		String serverAdd = EnvMgr.getAppCtx()+"/StationAction/queryStationList.do";
		String url = serverAdd;
		HttpReq req = new HttpReq(url);
		req.setWhat(what);
		req.setShowMask(showMask);
		Map<String, String> options = new HashMap<String, String>();
		options.put("cityName", cityName);
		options.put("type", stationType+"");
		// A non-positive item id leaves the parameter out, so the server receives no item filter.
		if(serviceItemId > 0) options.put("serviceitemid", serviceItemId+"");
		options.put("locationInfo",locaInfo.toString());
		options.put("start", index+"");
		options.put("limit", size+"");
		req.setParams(options);
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	/**
	 * This ends the pull indicator without reading any data; every load in this class requests
	 * DATA_LOAD.
	 */
	private static final int FINISH_DATA_LOAD = 1;
	private static final int DATA_LOAD = 2;
	private FontAwesomeText viewTriggleBtn;
	@SuppressWarnings("deprecation")
	private Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					// Every message is parsed as JSON before the switch, so each one must carry a
					// "response" string.
					String rp = msg.getData().getString("response");
					JSONObject obj = JSONObject.parseObject(rp);
					switch (msg.what) {
					case FINISH_DATA_LOAD:
						listView.onRefreshComplete();
						break;
					case DATA_LOAD:
						if (obj.getBooleanValue("success")) {
							String jpStr = obj.getString("params");
							JSONObject jp = JSONObject.parseObject(jpStr);
							// Paging follows the server's echo of start and limit rather than the
							// values that were sent.
							int start = jp.getIntValue("start");
							int limit = jp.getIntValue("limit");
							lastIndex = start + limit;
							JSONObject result = obj.getJSONObject("result");
							JSONArray stationList = result.getJSONArray("stationList");//返回列表
							// A start of 0 means a pull-down or a new query, so the old rows are
							// dropped instead of appended to.
							if (start == 0) {//如果是刷新让历史数据清零
								datas.clear();
								adapter.clearDatas();
							}
							if (null != stationList) {
								for (int i = 0; i < stationList.size(); i++) {//手动赋值
									datas.add(stationList.getJSONObject(i));
								}
								// The adapter receives the whole accumulated list, not just the
								// new page.
								adapter.setDatas(datas);
							}
							JSONObject bonusInfo = result.getJSONObject("BONUSINFO");
							if(bonusInfo != null){
								//显示红包提示
								initHeadView(bonusInfo);
							}
							loadOver = true;
							if(networkCallback != null){
								// Lets the host hide its no-network panel once data has arrived.
								networkCallback.onCallback(null);
							}
						} else {
							//请求失败
							Toast.makeText(getContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
							loadOver = false;
						}
						// Runs on both success and failure, so the pull indicator always closes
						// after a DATA_LOAD response.
						listView.onRefreshComplete();
						break;
					default:
						listView.onRefreshComplete();
						break;
					}
				}
			};
		}
		return handler;
	}

	private void initHeadView(JSONObject bonusInfo) {
		// Type 1 hides the banner even when bonus info arrives. Otherwise the previous banner is
		// removed first, so only one is shown.
		if(stationType == 1){
			headView.setVisibility(View.GONE);
		}else{
			if(headView.getChildCount() != 0){
				headView.removeAllViews();
			}
			View view = LayoutInflater.from(getContext()).inflate(R.layout.station_list_head_view, null);
			TextView bonustxt = (TextView) view.findViewById(R.id.station_bouns_txt);
			// A blank HINT keeps whatever text the inflated layout already has.
			if(StringUtils.isNotBlank(bonusInfo.getString("HINT"))){
				bonustxt.setText(bonusInfo.getString("HINT"));
			}
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			headView.addView(view,params);
			headView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row object is taken from the list's own adapter; the callback receives the position
		// and that object, and nothing is sent if either is null.
		JSONObject	 obj =(JSONObject) parent.getAdapter()
				.getItem(position);
		if (obj != null && itemClickCallback != null) {
			itemClickCallback.onCallback(position,obj);
		}
	}
	@Override
	public void onClick(View v) {
		if(v == viewTriggleBtn){
			adapter.triggleViewType();
		}
	}
	public List<JSONObject> getDatas() {
		return datas;
	}

	public boolean getLoadOver(){
		return loadOver;
	}

	public void setNetworkCallback(ICallback networkCallback) {
		this.networkCallback = networkCallback;
	}

}
