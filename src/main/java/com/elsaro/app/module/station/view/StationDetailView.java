/*
 * Shows a service station's detail page: name, rating, comment preview, photos, hours, address,
 * phone, map and the subset of service items the caller asked for. initView inflates the layout,
 * binds the child views and registers the click listeners once. setViewData then fills the views
 * from a response object. Its stationInfo part is kept in data and sent to the load listener. The
 * click handlers use that stored state (data, images, webUrl, statioNum, datas, items) to dial,
 * open a map or start other activities, so they depend on setViewData having run first.
 */
package com.elsaro.app.module.station.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.ImageWallAct;
import com.elsaro.app.module.common.view.ImageWallView;
import com.elsaro.app.module.common.view.StarView;
import com.elsaro.app.module.shop.adapter.StationItemsAdapter;
import com.elsaro.app.module.station.activity.StationCommentAct;
import com.elsaro.app.module.station.activity.StationIntruduceAct;
import com.elsaro.app.module.station.activity.StationRepairListAct;
import com.elsaro.app.module.station.adapter.StationCommentAdapetr;
import com.elsaro.app.util.MapsUtil;
import com.elsaro.app.util.SystemUtils;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.widget.list.NestListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StationDetailView extends FrameLayout implements View.OnClickListener{
	private View callView;
	private View mapView;
	private View flowView;
	private View itemsView;
	private StationDetailMoreView moreView;
	private String statioNum;
	private JSONObject data;
	private FrameLayout imgsView;
	private TextView imgView ;
	private ImageWallView imgs;
	private TextView name ;
	private StarView score;
	private TextView commentCount;
	private RelativeLayout identification;
	private TextView businessTime;
	private TextView address;
	/**
	 * Service item ids the caller wants shown; setItemsListData keeps only the serviceList entries
	 * whose SERVICE_ITEM_ID is in this list.
	 */
	private ArrayList<Integer> items;
	/**
	 * The station's full serviceList array from the last setViewData call; the items click passes
	 * it unfiltered.
	 */
	private JSONArray datas ;
	private View intruduceView;
	private View commentView;
	private View stationCommentView;
	private ICallback onLoadListener;
	private StationCommentAdapetr adapter;
	private NestListView commentList;
	private JSONArray images;
	private NestListView itemsList;
	private View moreCommentView;
	private StationItemsAdapter stationItemsAdapter ;
	private TextView commentCount2;
	private MapsUtil mapsUtil;

	public StationDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StationDetailView(Context context) {
		super(context);
		initView();
	}
	@SuppressLint("ResourceAsColor")
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.station_detail_view, this, true);
		imgsView = (FrameLayout) findViewById(R.id.imgs_view);
		imgView = (TextView) findViewById(R.id.station_img_view);
		imgView.setOnClickListener(this);
		imgs = (ImageWallView) findViewById(R.id.station_imgs);
		name = (TextView) findViewById(R.id.station_name);
		score = (StarView) findViewById(R.id.station_score);
		score.setStarColor(R.color.theme_start_yellow);
		score.setStarSize(10);
		
		commentCount = (TextView) findViewById(R.id.station_comment_count);
		identification = (RelativeLayout) findViewById(R.id.station_location_view);
		businessTime = (TextView) findViewById(R.id.station_bussine_time);
		address = (TextView) findViewById(R.id.station_detail_address);
		
		// No listener is set on the call view here; setViewData attaches one only when the station
		// has a phone number.
		callView = findViewById(R.id.station_detail_call_view);
		mapView = findViewById(R.id.station_detail_map_view);
		mapView.setOnClickListener(mapistener);
		itemsView = findViewById(R.id.service_item_view);
		flowView = findViewById(R.id.service_flow_view);
		flowView.setOnClickListener(this);
		itemsView.setClickable(true);
		itemsView.setOnClickListener(itemsListener);
		moreView = (StationDetailMoreView) findViewById(R.id.station_detail_more);
		commentView = findViewById(R.id.comment_view);
		commentView.setOnClickListener(this);
		itemsList = (NestListView) findViewById(R.id.service_item_list);
		stationItemsAdapter = new StationItemsAdapter(getContext());
		itemsList.setAdapter(stationItemsAdapter);
		
		intruduceView = findViewById(R.id.service_intruduce_view);
		intruduceView.setOnClickListener(this);
		stationCommentView = findViewById(R.id.service_comment_view);
		moreCommentView = findViewById(R.id.more_comment_view);
		moreCommentView.setOnClickListener(this);
		commentCount2 = (TextView) findViewById(R.id.station_comment_view_count);
		commentList = (NestListView) findViewById(R.id.comment_list);
		adapter = new StationCommentAdapetr(getContext());
		commentList.setAdapter(adapter);
		MainApp.getLocationMgr().updataLocation();
	}
	
	public void setOnLoadListener(ICallback onLoadListener) {
		this.onLoadListener = onLoadListener;
	}
	public void setType(int type) {
	}
	/**
	 * A null obj toasts a missing-parameter message and finishes the hosting activity, which
	 * requires the context to be an Activity; a non-null obj without stationInfo changes nothing.
	 */
	public void setViewData(JSONObject obj,ArrayList<Integer> items) {
		if (obj!=null) {
			this.items = items;
			JSONObject result = obj.getJSONObject("stationInfo");
			if (result != null) {
				name.setText(result.getString("SERVICE_NAME"));
				score.setScore(result.getFloatValue("SERVICE_SCORE"));
				int count = result.getIntValue("COMMENT_TOTAL");
				// Preview comments come straight from the response; when they are absent, the
				// adapter keeps whatever it held before.
				List<JSONObject> commentData = (List<JSONObject>) result.get("COMMENT_LIST");
				if(commentData!=null)
					adapter.setDatas(commentData);
				commentCount.setText(count+"人评论");
				commentCount2.setText("( "+count+" )");
				// Zero comments shows the empty-comment view instead of the more-comments entry:
				// count 0 hides moreCommentView, while count 12 shows it with "( 12 )" in
				// commentCount2.
				if (count==0) {
					stationCommentView.setVisibility(View.VISIBLE);
					moreCommentView.setVisibility(View.GONE);
				}else{
					moreCommentView.setVisibility(View.VISIBLE);
					stationCommentView.setVisibility(View.GONE);
				}
				images = result.getJSONArray("IMAGES");
				imgs.refreshData(images);
				if(result.getBooleanValue("OFFICAL")){
					identification.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the badge's space, so the surrounding
					// layout does not shift.
					identification.setVisibility(View.INVISIBLE);
				}
				webUrl = result.getString("WEB_URL");
				if(StringUtils.isNotBlank(result.getString("BUSINESS_TIME"))){
					businessTime.setText(result.getString("BUSINESS_TIME"));
				}else{
					// Fallback hours shown when the server sends a blank or missing BUSINESS_TIME.
					businessTime.setText("9:00-21:00");
				}
				address.setText(result.getString("SERVICE_ADDRESS"));
				statioNum = result.getString("SERVICE_PHONE");
				// A blank number makes the call view unclickable; otherwise a tap dials statioNum.
				if(StringUtils.isBlank(statioNum)){
					callView.setClickable(false);
				}else{
					callView.setClickable(true);
					callView.setOnClickListener(calllistener);
				}
				datas = obj.getJSONArray("serviceList");
				// Stores stationInfo as data and fires the load listener before the items list is
				// built.
				setDatas(result, result.getString("SERVICE_ID"));
				// Only hands the id to the more view; its images load later on that view's own
				// trigger.
				moreView.setStationId(result.getString("SERVICE_ID"));
				setItemsListData();
			}
		}else{
			Toast.makeText(getContext(), "缺少参数", Toast.LENGTH_SHORT).show();
			((Activity)getContext()).finish();
		}
	}

	private void setItemsListData() {
        // A missing items list or serviceList hides the items list entirely.
        if(items == null || datas==null){
            itemsList.setVisibility(View.GONE);
            return;
        }
        JSONArray ja = new JSONArray();
		for(int i=0;i<datas.size();i++){
			JSONObject jo = datas.getJSONObject(i);
			int itemId = jo.getIntValue("SERVICE_ITEM_ID");
			// itemId is boxed to Integer, so contains compares by value: with items [3, 5] and
			// entries with ids 1, 3 and 7, only the entry with id 3 is kept.
			if(items.contains(itemId)){
				ja.add(jo);
			}
		}
		stationItemsAdapter.setDatas(ja );
		itemsList.setVisibility(View.VISIBLE);
	}
	
	private OnClickListener calllistener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			LogMgr.getInstance(getContext()).logClientInfo("StationDetailView_call");
			SystemUtils.callPhone(getContext(), statioNum);
		}
	};
	
	private OnClickListener mapistener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				// Coordinates come from stationInfo; the Google pair is read only when
				// LONGITUDE_GOOGLE is non-blank and otherwise stays 0.
				double longitude = data.getDoubleValue("LONGITUDE");
				double latitude = data.getDoubleValue("LATITUDE");
				double longitude_g =0d;
				double latitude_g =0d;
				if(StringUtils.isNotBlank(data.getString("LONGITUDE_GOOGLE"))){
					longitude_g =  data.getDoubleValue("LONGITUDE_GOOGLE");
					latitude_g = data.getDoubleValue("LATITUDE_GOOGLE"); 
				}
				// The map opens only when both main coordinates are positive; the helper is built
				// on first use and then reused with the coordinates it was built with.
				if(longitude>0 && latitude>0){
					if(mapsUtil ==null)
						mapsUtil = new MapsUtil(getContext(), latitude, longitude, latitude_g, longitude_g);
					mapsUtil.onClick();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	@Override
	public void onClick(View view) {
		if(view == flowView){
			LogMgr.getInstance(getContext()).logClientInfo("StationDetailView_flow");
			// The flow page opens only when the station has a non-blank WEB_URL.
			if(StringUtils.isNotBlank(webUrl)){
				Bundle bundle = new Bundle();
		        bundle.putString("url", webUrl);
		        bundle.putString("title", "服务流程");
		        ActivityHelper.toAct((Activity)getContext(), WebviewAct.class, bundle);
			}
		}else if(view == imgView){
			LogMgr.getInstance(getContext()).logClientInfo("StationDetailView_imgs");
			Bundle bundle = new Bundle();
	        // Passes the photo array from the last setViewData call to the image wall as a JSON
	        // string.
	        bundle.putString("datas",  JSONObject.toJSONString(images));
	        ActivityHelper.toAct((Activity)getContext(), ImageWallAct.class, bundle);
		}else if(view==commentView || view==moreCommentView){
			Bundle bundle = new Bundle();
	        // The comment screen and the introduction screen both receive the stationInfo object
	        // as a JSON string.
	        bundle.putString("data", data.toString());
	        ActivityHelper.toAct((Activity)getContext(), StationCommentAct.class, bundle);
		}
		else if(view == intruduceView){
			Bundle bundle = new Bundle();
	        bundle.putString("data", data.toString());
	        ActivityHelper.toAct((Activity)getContext(), StationIntruduceAct.class, bundle);
		}
	}
	private OnClickListener itemsListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Until data with a serviceList has been loaded, the tap does nothing.
			if(datas == null)
				return;
			Bundle bundle = new Bundle();
	        // Sends the full, unfiltered serviceList together with the wanted item ids.
	        bundle.putString("data", datas.toJSONString());
	        bundle.putIntegerArrayList("items", items);
	        ActivityHelper.toAct((Activity)getContext(), StationRepairListAct.class, bundle);
		}
	};
	/**
	 * Set from WEB_URL in setViewData and read when the flow view is tapped.
	 */
	private String webUrl;
	private void setDatas(JSONObject obj,String stationId) {
		data = obj;
		if (onLoadListener!=null)
			onLoadListener.onCallback(data);
	}
	/**
	 * Returns the stationInfo object from the last setViewData call, or null before one has run.
	 */
	public JSONObject getData() {
		return data;
	}
}
