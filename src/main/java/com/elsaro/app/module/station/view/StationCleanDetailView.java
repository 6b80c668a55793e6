/*
 * Shows one cleaning station's details: photos, name, score, comment count, hours, address,
 * services, bonuses and latest comments. setViewData fills the screen from a JSON object holding
 * stationInfo, bonusList and serviceList, and keeps stationInfo as data. The comment and
 * introduction screens receive data as a string, and the map button reads its coordinates. Click
 * handlers cast the context to Activity, so the view must live in one. Bonus selection goes to
 * StationBounsListView, and getCheckData exposes that list's live set of checked bonuses.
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
import com.elsaro.app.module.common.view.StarView;
import com.elsaro.app.module.station.activity.StationCommentAct;
import com.elsaro.app.module.station.activity.StationIntruduceAct;
import com.elsaro.app.module.station.adapter.StationCommentAdapetr;
import com.elsaro.app.util.MapsUtil;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.widget.list.NestListView;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StationCleanDetailView extends FrameLayout implements
		View.OnClickListener {

	private View stationCommentView;
	private FrameLayout imgsView;
	private JSONObject data;
	private ImageWallView imgs;
	private JSONArray images;
	private TextView imgView;
	private TextView name;
	private StarView score;
	private TextView commentCount;
	private RelativeLayout identification;
	private TextView businessTime;
	private TextView address;
	private View callView;
	private View mapView;
	private View itemsView;
	private View flowView;
	private CleanStationItemsList cleanList;
	private View bounsView;
	private StationBounsListView bounsList;
	private View commentView;
	private NestListView commentList;
	private StationCommentAdapetr adapter;
	private View intruduceView;
	private View cleanFlowView;
	private View moreCommentView;
	private TextView commentCount2;
	private MapsUtil mapsUtil;
	private JSONArray bounList;
	private String statioNum;
	private int stationType;
	private ICallback onLoadListener;

	public StationCleanDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public StationCleanDetailView(Context context) {
		super(context);
		initView();
	}

	/**
	 * The annotation silences the lint check on passing a colour resource ID, as setStarColor
	 * receives here.
	 */
	@SuppressLint("ResourceAsColor")
	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.station_clean_detail_view, this, true);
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
		callView = findViewById(R.id.station_detail_call_view);
		mapView = findViewById(R.id.station_detail_map_view);
		mapView.setOnClickListener(mapistener);
		itemsView = findViewById(R.id.service_item_view);
		flowView = findViewById(R.id.service_flow_view);
		flowView.setOnClickListener(this);
		cleanList = (CleanStationItemsList) findViewById(R.id.clean_item_list);
		bounsView = findViewById(R.id.service_bonus_view);
		// The bonus section stays hidden until setViewData finds a non-empty bonusList.
		bounsView.setVisibility(View.GONE);
		bounsList = (StationBounsListView) findViewById(R.id.bounslist);
		cleanFlowView = findViewById(R.id.clean_item_flow_view);
		commentView = findViewById(R.id.comment_view);
		commentView.setOnClickListener(this);
		intruduceView = findViewById(R.id.service_intruduce_view);
		intruduceView.setOnClickListener(this);
		stationCommentView = findViewById(R.id.service_comment_view);
		moreCommentView = findViewById(R.id.more_comment_view);
		moreCommentView.setOnClickListener(this);
		commentCount2 = (TextView) findViewById(R.id.station_comment_view_count);
		commentList = (NestListView) findViewById(R.id.comment_list);
		adapter = new StationCommentAdapetr(getContext());
		commentList.setAdapter(adapter);
	}

	public void setType(int type) {
		stationType = type;
	}

	public void setItemCleanClick(ICallback callback) {
		cleanList.setOnItemClickCallback(callback);
	}

	public void setBonusClick(ICallback callback) {
		bounsList.setCheckCallBack(callback);
	}

	/**
	 * Delegates to the bonus list, which recomputes its checked bonuses for the given service set.
	 */
	public void addCheckData(Set<JSONObject> obj) {
		bounsList.addCheckData(obj);
	}

	@SuppressWarnings("unchecked")
	public void setViewData(JSONObject obj) {
		if (obj != null) {
			// A missing or empty bonusList hides the bonus section. The array, possibly null,
			// still goes to the list, which then shows no rows.
			bounList = obj.getJSONArray("bonusList");
			if (bounList != null && bounList.size() > 0) {
				bounsView.setVisibility(View.VISIBLE);
			} else {
				bounsView.setVisibility(View.GONE);
			}
			bounsList.setDatas(bounList);
			JSONObject result = obj.getJSONObject("stationInfo");
			name.setText(result.getString("SERVICE_NAME"));
			score.setScore(result.getFloatValue("SERVICE_SCORE"));
			List<JSONObject> commentData = (List<JSONObject>) result
					.get("COMMENT_LIST");
			// With no COMMENT_LIST the adapter keeps any comments it already holds.
			if (commentData != null) {
				adapter.setDatas(commentData);
			}
			int count = result.getIntValue("COMMENT_TOTAL");
			// The total appears twice: as a label near the score and as "( n )" in the comment
			// section header.
			commentCount.setText(count + "人评论");
			commentCount2.setText("( " + count + " )");
			// With zero comments the "more comments" link is hidden and stationCommentView shows
			// instead, and the reverse when there are any.
			if (count == 0) {
				moreCommentView.setVisibility(View.GONE);
				stationCommentView.setVisibility(View.VISIBLE);
			} else {
				moreCommentView.setVisibility(View.VISIBLE);
				stationCommentView.setVisibility(View.GONE);
			}
			images = result.getJSONArray("IMAGES");
			imgs.refreshData(images);
			identification.setVisibility(View.VISIBLE);
			// A blank or missing BUSINESS_TIME falls back to the fixed hours string 9:00-21:00.
			if (StringUtils.isNotBlank(result.getString("BUSINESS_TIME"))) {
				businessTime.setText(result.getString("BUSINESS_TIME"));
			} else {
				businessTime.setText("9:00-21:00");
			}
			address.setText(result.getString("SERVICE_ADDRESS"));
			statioNum = result.getString("SERVICE_PHONE");
			// A blank phone number makes the call view unclickable. Otherwise the dial listener is
			// attached.
			if (StringUtils.isBlank(statioNum)) {
				callView.setClickable(false);
			} else {
				callView.setClickable(true);
				callView.setOnClickListener(calllistener);
			}
			JSONArray serviceList = obj.getJSONArray("serviceList");
			cleanList.setDatas(serviceList);
			// Stored last, so data holds the stationInfo object that the comment, introduction and
			// map handlers read.
			data = result;
		} else {
			// Without input the screen cannot be shown, so the user sees a missing-parameters
			// toast and the hosting Activity is closed.
			Toast.makeText(getContext(), "缺少参数", Toast.LENGTH_SHORT).show();
			((Activity) getContext()).finish();
		}

	}

	@Override
	public void onClick(View view) {
		if (view == imgView) {
			LogMgr.getInstance(getContext()).logClientInfo(
					"StationCleanDetailView_imgs");
			Bundle bundle = new Bundle();
			// The image wall gets the IMAGES array from the last setViewData as a JSON string
			// under "datas".
			bundle.putString("datas", JSONObject.toJSONString(images));
			ActivityHelper.toAct((Activity) getContext(), ImageWallAct.class,
					bundle);
		} else if (view == commentView || view == moreCommentView) {
			Bundle bundle = new Bundle();
			bundle.putString("data", data.toString());
			ActivityHelper.toAct((Activity) getContext(),
					StationCommentAct.class, bundle);
		} else if (view == intruduceView) {
			Bundle bundle = new Bundle();
			bundle.putString("data", data.toString());
			ActivityHelper.toAct((Activity) getContext(),
					StationIntruduceAct.class, bundle);

		} 
	}

	private OnClickListener calllistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LogMgr.getInstance(getContext()).logClientInfo(
					"StationCleanDetailView_call");
			// Opens the dialer with the number already filled in rather than calling directly,
			// using the number saved by setViewData.
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + statioNum));
			getContext().startActivity(phoneIntent);
		}
	};

	private OnClickListener mapistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				LogMgr.getInstance(getContext()).logClientInfo(
						"StationCleanDetailView_map");
				// Missing coordinates read as 0. The Google-specific pair is read only when
				// LONGITUDE_GOOGLE is non-blank, otherwise both stay 0.
				double longitude = data.getDoubleValue("LONGITUDE");
				double latitude = data.getDoubleValue("LATITUDE");
				double longitude_g = 0;
				double latitude_g = 0;
				if (StringUtils.isNotBlank(data.getString("LONGITUDE_GOOGLE"))) {
					longitude_g = data.getDoubleValue("LONGITUDE_GOOGLE");
					latitude_g = data.getDoubleValue("LATITUDE_GOOGLE");
				}

				// The map opens only when both base coordinates are greater than zero.
				if (longitude > 0 && latitude > 0) {
					// MapsUtil is built on the first valid click and reused, so later clicks keep
					// the coordinates captured at that time.
					if (mapsUtil == null) {
						mapsUtil = new MapsUtil(getContext(), latitude,
								longitude, latitude_g, longitude_g);
					}
					mapsUtil.onClick();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public JSONObject getData() {
		return data;
	}
	/**
	 * Returns the bonus list's own set, not a copy, so changes made through it show in that list's
	 * check marks.
	 */
	public Set<JSONObject> getCheckData(){
		return bounsList.checkData;
	}

}
