/*
 * Header card for a service station. It fills name, address, star score, comment count and an
 * image from the station's JSONObject. Relative image paths are prefixed with EnvMgr's image
 * server context before the image is loaded.
 */
package com.elsaro.app.module.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

public class StationInfoHeadBarView extends FrameLayout {
	private ImageView Img; // 图片
	private TextView name; // 服务站名称
	private TextView address; // 服务站地址
	private StarView score; // 服务评分
	private TextView commentCount; // 评论人数
	private TextView distance; // 距离
	private RelativeLayout stationContentView; // 服务内容
	public ICallback selectCallback; // 头部--更改服务站回调
	private JSONObject station;
	private JSMgr jsMgr;

	public StationInfoHeadBarView(Context context) {
		this(context, null);
	}

	public StationInfoHeadBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.common_stationinfo_headerview, this);
		jsMgr = new JSMgr(getContext());
		Img = (ImageView) findViewById(R.id.stationinfo_view_service_img);
		name = (TextView) findViewById(R.id.stationinfo_view_service_name);
		address = (TextView) findViewById(R.id.stationinfo_view_service_addr);
		score = (StarView) findViewById(R.id.station_score);
		// Sets the base color and size; loadData's setScore later sets each star's color again
		// according to the score.
		score.setStarColor(R.color.theme_start_yellow);
		score.setStarSize(10);
		commentCount = (TextView) findViewById(R.id.station_comment_count);
		distance = (TextView) findViewById(R.id.stationinfo_distance);
		stationContentView = (RelativeLayout) findViewById(R.id.stationinfo_content_view);
	}

	/**
	 * 加载数据
	 * 
	 * @param station
	 *            服务站信息
	 */
	@SuppressLint("ResourceAsColor")
	public void loadData(JSONObject station) {
		// A null station is swapped for an empty object, so every field reads as missing: the
		// score becomes 0 (all stars empty) and the count becomes "0人评论".
		if (station == null)
			station = new JSONObject();
		this.station = station;
		// 服务站名
		name.setText(station.getString("SERVICE_NAME"));
		// 服务站地址
		address.setText(station.getString("SERVICE_ADDRESS"));
		// 服务评分
		score.setScore(station.getFloatValue("SERVICE_SCORE"));
		// 评论数量
		int count = station.getIntValue("COMMENT_TOTAL");
		// getIntValue gives 0 when COMMENT_TOTAL is missing, so the label always shows a number.
		commentCount.setText(count + "人评论");

		// 服务站图片
		String imgPath = station.getString("IMG");
		if (imgPath != null) {
			// Paths that already start with "http" are used as they are; anything else is treated
			// as relative to the image server context.
			if (!imgPath.startsWith("http")) {
				imgPath = EnvMgr.getImageServerCtx() + imgPath;
			}
			ImageReq req = new ImageReq(Img, imgPath);
			ImageUtils.get(getContext(), req);
		}
	}

	public int getServiceId() {
		// Gives 0 before loadData has run and when the station has no SERVICE_ID.
		return station != null ? station.getIntValue("SERVICE_ID") : 0;
	}

}
