/*
 * Shows one station's header: its name, an image wall, business hours and address, plus tap
 * handlers that dial the station phone or open a map at its coordinates. The layout is inflated
 * and the map bar's listener is attached at construction, but nothing is filled in until
 * setViewData runs. setViewData stores the station JSON in data, and the map listener later reads
 * the coordinates from it. A map tap before setViewData throws on the null object, and the catch
 * there only prints the stack trace.
 */
package com.elsaro.app.module.station.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.ImageWallAct;
import com.elsaro.app.module.common.view.ImageWallView;
import com.elsaro.app.module.station.adapter.StationCommentAdapetr;
import com.elsaro.app.util.MapsUtil;
import com.welriza.android.common.develop.ICallback;

import org.apache.commons.lang3.StringUtils;

/**
 * 基本信息View
 * 
 *
 */
public class StationHeaderBarView extends LinearLayout implements View.OnClickListener {

	/**
	 * Filled from the station's IMAGES array; the same array is kept in images for opening the
	 * full image wall.
	 */
	private ImageWallView imgs;
	private FrameLayout imgsView;
	private MapsUtil mapsUtil;
	private RelativeLayout identification;
	private JSONObject data;
	private ICallback onLoadListener;
	private TextView name;
	private TextView businessTime;
	private TextView address;
	private TextView imgView;
	private StationCommentAdapetr adapter;
	private JSONArray images;
	/**网点电话*/
	private String statioNum;
	private View mapView;
	private View callView;
	private int stationType;

	/**
	 * Both constructors run initView, so the view works the same whether it is inflated from XML
	 * or built in code.
	 */
	public StationHeaderBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StationHeaderBarView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Attaches the inflated layout to this view so findViewById finds its children. Only the map
	 * bar gets a listener here; the call bar's listener waits until setViewData knows the phone
	 * number.
	 */
	@SuppressLint("ResourceAsColor")
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.station_headbar_view, this, true);
		imgs = (ImageWallView) findViewById(R.id.station_headbar_imgwall);
		name = (TextView) findViewById(R.id.station_headbar_station_name);
		businessTime = (TextView) findViewById(R.id.station_headbar_opentime);
		address = (TextView) findViewById(R.id.station_headbar_service_addr);
		mapView = findViewById(R.id.station_headbar_addrbar_view);
		mapView.setOnClickListener(mapistener);
		callView = findViewById(R.id.station_headbar_callview);
	}

	/**
	 * Fills each field from upper-case keys of the station object. A null object shows a toast and
	 * finishes the host, which requires the context to be an Activity, or the cast throws.
	 */
	public void setViewData(JSONObject obj){
		if(obj != null){
			name.setText(obj.getString("SERVICE_NAME"));//网点名字
			//图片
			images = obj.getJSONArray("IMAGES");
			imgs.refreshData(images);
			// A missing or blank BUSINESS_TIME shows the fixed default hours instead.
			if(StringUtils.isNotBlank(obj.getString("BUSINESS_TIME"))){
				businessTime.setText(obj.getString("BUSINESS_TIME"));
			}else{
				businessTime.setText("9:00-21:00");
			}
			address.setText(obj.getString("SERVICE_ADDRESS"));//地址
			statioNum = obj.getString("SERVICE_PHONE");
			// With a blank phone the bar is made non-clickable, so a listener attached by an
			// earlier call does not fire.
			if(StringUtils.isBlank(statioNum)){
				callView.setClickable(false);
			}else{
				callView.setClickable(true);
				callView.setOnClickListener(calllistener);
			}
			
			// Stored last, after the visible fields are set; the map listener reads its
			// coordinates from here.
			data = obj;
		}else{
			Toast.makeText(getContext(), "缺少参数", Toast.LENGTH_SHORT).show();
			((Activity)getContext()).finish();
		}
	}


	@Override
	public void onClick(View v) {
		if(v == imgView){
			//查看图片
			LogMgr.getInstance(getContext()).logClientInfo("StationCleanDetailView_imgs");
			// The image array travels as a JSON string under "datas" for the image wall activity.
			Bundle bundle = new Bundle();
			bundle.putString("datas", JSONObject.toJSONString(images));
			ActivityHelper.toAct((Activity) getContext(), ImageWallAct.class, bundle);
		}
	}

	private OnClickListener calllistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LogMgr.getInstance(getContext()).logClientInfo("StationCleanDetailView_call");
			// The DIAL action only opens the dialer with the number filled in; the user still
			// places the call.
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
					.parse("tel:" + statioNum));
			getContext().startActivity(phoneIntent);
		}
	};

	private OnClickListener mapistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				LogMgr.getInstance(getContext()).logClientInfo("StationCleanDetailView_map");
				// getDoubleValue yields 0 for a missing key, so a station without LONGITUDE reads
				// as 0 and the check below skips the map.
				double longitude = data.getDoubleValue("LONGITUDE");
				double latitude = data.getDoubleValue("LATITUDE");
				double longitude_g = 0;
				double latitude_g = 0;
				// The Google pair is read only when LONGITUDE_GOOGLE is non-blank; otherwise both
				// stay 0 and are passed to MapsUtil that way.
				if(StringUtils.isNotBlank(data.getString("LONGITUDE_GOOGLE"))){
					longitude_g = data.getDoubleValue("LONGITUDE_GOOGLE");
					latitude_g = data.getDoubleValue("LATITUDE_GOOGLE");
				}
				// Both values must be positive; for example longitude 0 with latitude 31.2 opens
				// nothing.
				if (longitude > 0 && latitude > 0) {
					// MapsUtil is built on the first qualifying tap and then reused, so it keeps
					// the coordinates from that first tap even if setViewData later supplies
					// another station.
					if(mapsUtil == null){
						mapsUtil = new MapsUtil(getContext(),latitude,longitude,latitude_g,longitude_g);
					}
					mapsUtil.onClick();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
