/*
 * A home-page card for one service station showing its image, name, address, star score, comment
 * count and distance. init inflates and binds the views and wires the "more" link to the station
 * list and the card itself to the station detail. It then asks HomeStationDB for a default
 * station, whose result goes to loadData. loadData is public, so callers can also replace the
 * station. The station field it sets is read by getServiceId and by the detail click.
 */
package com.elsaro.app.module.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.db.HomeStationDB;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.module.common.view.StarView;
import com.elsaro.app.module.common.widget.view.MyCheckBox;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

/**
 * 首页门店支持组件
 */
public class HomeStationView extends FrameLayout {

	/** 依赖的数据 **/
	public ICallback selectCallback;

	/** view里的组件 **/
	private ImageView Img;
	private MyCheckBox check;
	private TextView name;
	private StarView score;
	private TextView commentCount;
	private TextView address;
	private TextView distance;
	private ImageView moreStation;
	private TextView moreStationText;
	private RelativeLayout stationContentView;

	/** 变量 **/
	private JSMgr jsMgr;
	/**
	 * Null until loadData runs. After that it is never null, because loadData swaps a null
	 * argument for an empty object.
	 */
	private JSONObject station;

	public HomeStationView(Context context) {
		this(context, null);
	}

	public HomeStationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.home_station_view,
				this);
		this.jsMgr = new JSMgr(getContext());

		this.Img = (ImageView) findViewById(R.id.shop_list_view_service_img);
		this.check = (MyCheckBox) findViewById(R.id.shop_list_view_service_check);
		this.name = (TextView) findViewById(R.id.shop_list_view_service_name);
		this.address = (TextView) findViewById(R.id.shop_list_view_service_addr);
		this.score = (StarView) findViewById(R.id.station_score);
		this.score.setStarColor(R.color.theme_start_yellow);
		this.score.setStarSize(10);
		this.commentCount = (TextView) findViewById(R.id.station_comment_count);
		this.distance = (TextView) findViewById(R.id.home_station_distance);

		moreStation = (ImageView) findViewById(R.id.home_station_more);
		moreStation.setOnClickListener(onMoreStationClick);
		moreStationText = (TextView) findViewById(R.id.home_station_more_text);
		moreStationText.setOnClickListener(onMoreStationClick);

		stationContentView = (RelativeLayout) findViewById(R.id.home_station_content_view);
		stationContentView.setOnClickListener(onStationDetailClick);

		// 加载默认的门店
		HomeStationDB.getInstance().loadDatas(getContext(), new ICallback() {

			@Override
			public void onCallback(Object... objects) {
				// Any exception here, from a missing element, the cast or loadData itself, is
				// printed and ignored, and the card stays empty.
				try {
					// Example: {true, jo} loads jo. {"TRUE", jo} also loads it, since parseBoolean
					// ignores case. {false, ...} does nothing.
					if (objects != null
							&& Boolean.parseBoolean("" + objects[0])) {
						JSONObject jo = (JSONObject) objects[1];

						loadData(jo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 加载数据
	 * 
	 * @param station
	 */
	@SuppressLint("ResourceAsColor")
	public void loadData(JSONObject station) {
		// With an empty object, string fields get null text and numeric fields read as 0, so the
		// comment count shows "0人评论".
		if (station == null) {
			station = new JSONObject();
		}
		this.station = station;
		this.name.setText(station.getString("serverName"));
		this.address.setText(station.getString("serverAddress"));
		this.score.setScore(station.getFloatValue("serviceScore"));
		int count = station.getIntValue("commentTotal");
		this.commentCount.setText(count + "人评论");
		this.distance.setText(station.getString("distance"));

		String imgPath = station.getString("serverImg");
		// startsWith("http") covers both http and https. Example: "s/1.jpg" becomes
		// EnvMgr.getImageServerCtx() + "s/1.jpg". With no serverImg, no request is made and the
		// previous image stays.
		if (imgPath != null) {
			if (!imgPath.startsWith("http"))
				imgPath = EnvMgr.getImageServerCtx() + imgPath;
			ImageReq req = new ImageReq(this.Img, imgPath);
			ImageUtils.get(getContext(), req);
		}
	}

	public int getServiceId() {
		// Returns 0 before any station is loaded, or when serverId is missing.
		return station != null ? station.getIntValue("serverId") : 0;
	}

	private OnClickListener onMoreStationClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Builds the same kind of descriptor as the hot-goods "more" link, but for the station
			// list activity.
			JSONObject jo = new JSONObject();
			jo.put("TYPE", "class");
			jo.put("PARAMS", "type=!!1&title=门店");
			jo.put("PATH", "com.elsaro.app.module.station.activity.StationTypeListAct");
			jo.put("LOGIN", false);
			jo.put("SELECTCAR", false);
			String path = jo.getString("PATH");
			jsMgr.toAct(path, jo);
		}
	};

	private OnClickListener onStationDetailClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// 门店数据尚未加载
			if (station == null) {
				return;
			}
			Bundle bundle = new Bundle();
			// The station id is sent as a string under "cuid", together with type 1 and the
			// station name as labelCn.
			bundle.putString("cuid", station.getIntValue("serverId") + "");
			bundle.putInt("type", 1);
			bundle.putString("labelCn", station.getString("serverName"));
			jsMgr.toAct(
					"com.elsaro.app.module.station.activity.StationDetailAct",
					bundle);
		}
	};
}
