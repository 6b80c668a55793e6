/*
 * Shows a station's introduction: its name, star score, description text and a grid of its images,
 * all taken from a JSON string in the "data" extra. onCreate binds the views and attaches an empty
 * adapter before initAct parses the data. The grid therefore first reports zero cells, and it
 * refreshes once setDatas stores the IMAGES array. Tapping a cell opens the image wall with the
 * whole image array serialized and the index of the tapped cell.
 */
package com.elsaro.app.module.station.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.activity.ImageWallAct;
import com.elsaro.app.module.common.view.StarView;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 站点介绍
 * 
 * @ClassName: StationIntruduceAct
 */
public class StationIntruduceAct extends BaseActionBarReturnAct {
	private TextView serviceName;
	private StarView rank;
	private GridView imgs;
	private TextView intruduce;
	private MyAdapter adapter;
	/**
	 * Kept here as well as in the adapter, so toImg can serialize the full array for the image
	 * wall.
	 */
	private JSONArray images;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("店铺介绍");
		setContentView(R.layout.station_intruduce_act);
		Bundle bundle = getIntent().getExtras();
		serviceName = (TextView) findViewById(R.id.servicename);
		rank = (StarView) findViewById(R.id.servicestart);
		rank.setStarSize(18);
		rank.setStarColor(R.color.theme_start_yellow);
		intruduce = (TextView) findViewById(R.id.service_intruduce);
		imgs = (GridView) findViewById(R.id.service_imgs);
		// Attached before any data exists. getCount returns 0 while its array is null.
		adapter = new MyAdapter(this);
		imgs.setAdapter(adapter);
		initAct(bundle);
	}

	private void initAct(Bundle bundle) {
		// A missing bundle or a blank data string only toasts and finishes. No view is filled.
		if (bundle == null || StringUtils.isBlank(bundle.getString("data"))) {
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			String data = bundle.getString("data");
			JSONObject object = JSONObject.parseObject(data);
			serviceName.setText(object.getString("SERVICE_NAME"));
			rank.setScore(object.getFloatValue("SERVICE_SCORE"));
			// This is null when IMAGES is absent, and the adapter then shows no cells.
			images=object.getJSONArray("IMAGES");
			adapter.setDatas(images);
			intruduce.setText(object.getString("PRESENT"));
		}
	}
	
	private void toImg(int index) {
		Bundle b=new Bundle();
		// The whole array goes as JSON together with the tapped index, so the wall can open at
		// that image.
		b.putString("datas", JSONObject.toJSONString(images));
		b.putInt("index", index);
		ActivityHelper.toAct(this, ImageWallAct.class, b);
	}

	/**
	 * Caches the ImageView of a recycled cell, so findViewById runs only when a cell is first
	 * inflated.
	 */
	class Holder {
		ImageView img;
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;
		private JSONArray datas;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public void setDatas(JSONArray datas) {
			this.datas = datas;
			// Makes the grid ask again for getCount and getView with the new array.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new cell is inflated only when no recycled view is offered. Otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.common_image_view, null);
				holder.img = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			JSONObject data = (JSONObject) getItem(position);
			String url = data.getString("IMG_URL");
			// 相对路径拼接图片服务器地址
			if (StringUtils.isNotBlank(url) && !url.startsWith("http://") && !url.startsWith("https://"))
				url = EnvMgr.getImageServerCtx() + url;
			ImageReq req = new ImageReq(holder.img, url);
			ImageUtils.get(context, req);
			// The listener is set again on each bind, so a recycled cell opens the image for its
			// current position, not an old one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toImg(position);
				}
			});
			return convertView;
		}

	}
}
