/*
 * Hosts the station list screen: an action bar for switching city and opening the map, a
 * StationListView, and a no-network panel. Action bar events come in through two callbacks. A city
 * pick stores the city id and name and reloads the list, while a map request opens MapsAct for a
 * result. refreshData and setListType reload the list with the stored station type and also
 * refresh the action bar with it. statioType, cityId, cityName and selectStation are kept here and
 * passed to the list or to the map screen.
 */
package com.elsaro.app.module.station.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.MapsAct;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.view.NotNetworkWifiRefreshView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.manager.NetworkMgr;

import java.util.List;

/**
 * 网点List
 * 
 *
 */
public class StationHomeView extends FrameLayout implements View.OnClickListener {

	private StationActionBarView actionBarView;
	/**
	 * Station type sent with every list load and map request; it starts at 1.
	 */
	private int statioType = 1;
	private int curIdex = 0;
	private StationListView listView;
	/**
	 * Stays 0 until a city is picked; it is passed to the map screen as selectCityId.
	 */
	private int cityId=0;
	private NotNetworkWifiRefreshView wifiRefreshView;
	/**
	 * Null until a city is picked; the list then falls back to the city of the last known
	 * location.
	 */
	private String cityName;
	private boolean selectStation=false;

	public StationHomeView(Context context) {
		super(context);
		initView();
	}

	public StationHomeView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
	}

	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.station_view, this, true);
		//顶部地址切换
		actionBarView = (StationActionBarView) findViewById(R.id.station_barview);
		actionBarView.setCityCallBack(cityCallback);
		actionBarView.setMapCallback(mapCallback);
		initList();
		wifiRefreshView = (NotNetworkWifiRefreshView) findViewById(R.id.NotNetworkWifiRefreshView);
		//无网络
		if(!NetworkMgr.isNetworkAvailable(getContext())){
			wifiRefreshView.setVisibility(View.VISIBLE);//显示无网络免流量
			wifiRefreshView.setClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshData();
				}
			});
		}
		// The list calls this after a successful load, which hides the no-network panel whether or
		// not it was shown.
		listView.setNetworkCallback(new ICallback() {
			@Override
			public void onCallback(Object... obj) {
				wifiRefreshView.setVisibility(View.GONE);
			}
		});
	}
	
	public void refreshData(){
		setListType(statioType);
	}

	private void initList(){
		LogMgr.getInstance(getContext()).logClientInfo("StationHomeView");
		listView = (StationListView) findViewById(R.id.station_home_list_view);
	}


	@Override
	public void onClick(View v) {
	}

	private void selectType(int old,int index){
	}

	/**
	 * Reloads the list from its first page, then tells the action bar the current type.
	 */
	private void setListType(int index){
		statioType = index;
		listView.refreshData(cityName,statioType);
		actionBarView.refreshData(statioType);
	}

	/**地图查看网点*/
	private ICallback mapCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			// Expects objects[0] to be the sender and objects[1] a tag; events from other senders
			// or with other tags are ignored.
			Object sender = objects[0];
			Object tag =objects[1];
			if(sender == actionBarView && tag.toString().equals("mapview")){
				openMap();
			}
		}
	};

	private void openMap(){
		Bundle bundle = new Bundle();
		List<JSONObject> datas = listView.getDatas();
		if(datas != null){
			bundle.putInt("type", statioType);
			bundle.putBoolean("selectStation", selectStation);
			bundle.putInt("selectCityId", cityId);
			// The map result comes back to the host activity with request code 12.
			ActivityHelper.toActForResult((Activity) getContext(), MapsAct.class, bundle,12);
		}
	}

	public void setOnItemClick(ICallback onItemClick){
		listView.setOnItemClick(onItemClick);
	}

	/**切换城市的listener*/
	private ICallback cityCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			try {
				Object sender = objects[0];
				Object msg = objects[1];
				// Expected to be a JSONObject carrying CITY_ID and CITYNAME; a wrong type makes
				// the cast throw, and the catch below only prints it.
				Object city = objects[2];//返回的数据
				if(sender == actionBarView && msg.toString().equals("cityview")){
					// While the action bar has not finished loading, it is asked to refresh with
					// -1 instead of reloading the list.
					if(actionBarView.getLoaded()){
						JSONObject data = (JSONObject) city;
						cityId = data.getIntValue("CITY_ID");
						cityName = data.getString("CITYNAME");
							listView.refreshData(cityName,statioType);
					}else{
						actionBarView.refreshData(-1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * True after the list's last request succeeded, false after a failed one.
	 */
	public boolean getLoadOver(){
		return listView.getLoadOver();
	}
	
	public int getStationType(){
		return statioType;
	}

	/**
	 * Only read when the map screen is opened, so it must be set before the map button is tapped.
	 */
	public void setSelectStation(boolean selectStation) {
		this.selectStation = selectStation;
	}
	
}
