/*
 * Shows the station side of one order. onCreate reads orderId, binds the views and calls
 * refreshData, which sends a GET request for the order detail. The handler passes every response
 * to initData. initData fills the name, address, rating, comment count, hours, service code and
 * its expiry, the images, the item list and the cost line, then shows the content. The STATION
 * object kept in data is shared by the map listener and the comment click, so both depend on a
 * successful load. The call listener is attached only when a phone number is present.
 */
package com.elsaro.app.module.station.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.activity.ImageWallAct;
import com.elsaro.app.module.common.view.ImageWallView;
import com.elsaro.app.module.common.view.StarView;
import com.elsaro.app.util.MapsUtil;
import com.elsaro.app.util.SystemUtils;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.DateUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.list.NestListView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 订单服务详情
 * 
 * @ClassName: StationOrderDetailAct
 */
public class StationOrderDetailAct extends BaseActionBarReturnAct implements View.OnClickListener {
	/**
	 * Stays 0 when there is no extras bundle or no orderId in it, and 0 is treated as missing.
	 */
	private int orderId = 0;
	private NestListView itemsList;
	private ItemAdapter adapter;
	private TextView name;
	private StarView score;
	private TextView businessTime;
	private TextView address;
	private TextView commentCount;
	private View callView;
	private View mapView;
	private JSONObject data;
	private JSONArray images;
	private JSONArray itemsArray;
	/**
	 * Formats with a leading currency sign and two decimals, e.g. 12.5 becomes "￥12.50".
	 */
	private DecimalFormat df = new DecimalFormat("￥0.00");
	private TextView imgView;
	private MapsUtil mapsUtil;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("服务店");
		setContentView(R.layout.station_order_detail_act);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			orderId = b.getInt("orderId");
		}
		if (orderId == 0) {
			Toast.makeText(this, "缺少参数！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Kept hidden until initData handles a successful response.
			contentView = findViewById(R.id.station_order_detail_view);
			contentView.setVisibility(View.GONE);
			imgs = (ImageWallView) findViewById(R.id.station_imgs);
			name = (TextView) findViewById(R.id.station_name);
			score = (StarView) findViewById(R.id.station_score);
			score.setStarColor(R.color.theme_start_yellow);
			score.setStarSize(10);
			businessTime = (TextView) findViewById(R.id.station_bussine_time);
			address = (TextView) findViewById(R.id.station_order_detail_address);
			commentCount = (TextView) findViewById(R.id.station_comment_count);
			callView = findViewById(R.id.station_order_detail_call_view);
			mapView = findViewById(R.id.station_order_detail_map_view);
			mapView.setOnClickListener(mapistener);
			adapter = new ItemAdapter();
			itemsList = (NestListView) findViewById(R.id.service_item_list);
			// A divider height of 0 and a null divider draw the item list without separators.
			itemsList.setDividerHeight(0);
			itemsList.setDivider(null);
			itemsList.setAdapter(adapter);
			imgView = (TextView) findViewById(R.id.station_img_view);
			imgView.setOnClickListener(this);
			countView = (TextView) findViewById(R.id.service_count);
			serviceNo = (TextView) findViewById(R.id.service_number);
			serviceDate = (TextView) findViewById(R.id.service_datetime);
			commentView = findViewById(R.id.comment_view);
			commentView.setOnClickListener(this);
			refreshData();
		}
	}

	private View.OnClickListener mapistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// getDoubleValue yields 0 for missing keys, so the map opens only when both stored
			// coordinates are positive. The Google coordinates are optional and stay 0 when
			// LONGITUDE_GOOGLE is blank.
			double longitude = data.getDoubleValue("LONGITUDE");
			double latitude = data.getDoubleValue("LATITUDE");
			if (longitude > 0 && latitude > 0) {
				double longitude_g = 0;
				double latitude_g = 0;
				if (StringUtils.isNotBlank(data.getString("LONGITUDE_GOOGLE"))) {
					longitude_g = data.getDoubleValue("LONGITUDE_GOOGLE");
					latitude_g = data.getDoubleValue("LATITUDE_GOOGLE");
				}
				if (longitude > 0 && latitude > 0) {
					// Created on the first tap and then reused. Later taps keep the coordinates
					// captured at creation.
					if (mapsUtil == null) {
						mapsUtil = new MapsUtil(StationOrderDetailAct.this, latitude, longitude, latitude_g, longitude_g);
					}
					mapsUtil.onClick();
				}

			}
		}
	};
	/**
	 * Phone number from the last successful response, read by calllistener when the call view is
	 * tapped.
	 */
	private String statioNum;

	/**
	 * 刷新订单服务详情数据
	 */
	private void refreshData() {
		String url = EnvMgr.getAppCtx() + "/OrderAction/auth/detail.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId + "");
		HttpReq req = new HttpReq(url, params);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			// Every message goes to initData, whatever its what value.
			initData(jo);
		};
	};

	private void initData(JSONObject jo) {
		// When "success" is false or missing, the server's "msg" is shown and the screen closes.
		if (jo.getBooleanValue("success")) {
			JSONObject order = jo.getJSONObject("result");
			name.setText(order.getString("SERVICE_NAME"));
			address.setText(order.getString("SERVICE_ADDRESS"));
			// The STATION sub-object is kept for the map listener and for the comment screen,
			// which reads SERVICE_ID, SERVICE_NAME and SERVICE_SCORE from it.
			data = order.getJSONObject("STATION");
			commentCount.setText(data.getIntValue("COMMENT_TOTAL") + "人评论");
			score.setScore(data.getFloatValue("SERVICE_SCORE"));
			statioNum=order.getString("SERVICE_PHONE");
			// With a blank number the view is made unclickable and calllistener is not attached.
			if(StringUtils.isBlank(statioNum)){
				callView.setClickable(false);
			}else{
				callView.setClickable(true);
				callView.setOnClickListener(calllistener);
			}
			// Default hours shown when the station has no BUSINESS_TIME.
			String time = "9:00 - 18:00";
			if (StringUtils.isNotBlank(data.getString("BUSINESS_TIME"))) {
				time = data.getString("BUSINESS_TIME");
			}
			businessTime.setText(time);
			JSONObject service=order.getJSONObject("SERVICE_CODE");
			serviceNo.setText(service.getString("SERVICE_CODE"));
			// The expiry is multiplied by 1000 before it becomes a Date, so it is read as seconds
			// (e.g. 60 becomes 60000 ms). A 0 value shows placeholder text.
			long serviceExpiredTime=service.getLongValue("CODE_EXPIRED_TIME");
			if(serviceExpiredTime!=0){
				Date date = new Date(serviceExpiredTime * 1000);
				String serviceExpiredTimeStr = DateUtils.getFormatDate(date);
				serviceDate.setText(serviceExpiredTimeStr);
			}else{
				serviceDate.setText("暂无");
			}
			
			// Kept so the image view's click can pass the same array to the image wall.
			images = data.getJSONArray("IMAGES");
			imgs.refreshData(images);
			// The adapter reads itemsArray directly, so storing it and notifying is enough to
			// redraw the list.
			itemsArray = order.getJSONArray("SERVICE_LIST");
			if (!(itemsArray == null || itemsArray.size() == 0)) {
				adapter.notifyDataSetChanged();
			}
			// A non-zero amount picks one of two labels. A positive value such as 5 shows as a
			// discount of "￥5.00", and a negative value such as -5 has its sign flipped and shows
			// as a reward of "￥5.00". Zero shows SERVICE_ITEM_COST instead.
			float serviceListAmount=order.getFloatValue("SERVICE_LIST_AMOUNT");
			if (serviceListAmount!=0) {
				if(serviceListAmount>0){
					countView.setText("活动优惠：" + df.format(serviceListAmount));
				}else{
					countView.setText("活动奖励：" + df.format(-serviceListAmount));
				}
			} else {
				countView.setText(df.format(order.getFloatValue("SERVICE_ITEM_COST")));
			}
			contentView.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, jo.getString("msg"), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private View.OnClickListener calllistener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SystemUtils.callPhone(StationOrderDetailAct.this, statioNum);
		}
	};

	@Override
	public void onClick(View view) {
		// Both targets share one bundle. The clicked view is matched by identity against the two
		// stored views.
		Bundle b = new Bundle();
		if (view == imgView) {
			b.putString("datas", JSONObject.toJSONString(images));
			ActivityHelper.toAct(this, ImageWallAct.class, b);
		} else if (view == commentView) {
			// The whole STATION object is serialized as the "data" extra that StationCommentAct
			// parses.
			b.putString("data", data.toJSONString());
			ActivityHelper.toAct(this, StationCommentAct.class, b);
		}
	}

	class Holder {
		TextView itemName;
		TextView itemCost;
	}

	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return itemsArray == null ? 0 : itemsArray.size();
		}

		@Override
		public Object getItem(int position) {
			return itemsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// SERVICE_PRICE is shown as the raw string, not through the currency format.
			JSONObject object = itemsArray.getJSONObject(position);
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(StationOrderDetailAct.this).inflate(R.layout.mine_order_item_service_item, null);
				holder.itemName = (TextView) convertView.findViewById(R.id.service_content);
				holder.itemCost = (TextView) convertView.findViewById(R.id.service_money);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.itemCost.setText(object.getString("SERVICE_PRICE"));
			holder.itemName.setText(object.getString("SERVICE_ITEM_NAME"));
			return convertView;
		}
	}
	
	/**
	 * These fields are used in onCreate. Java allows field declarations after the code that uses
	 * them.
	 */
	private View contentView;
	private View commentView;
	private TextView countView;
	private ImageWallView imgs;
	private TextView serviceNo;
	private TextView serviceDate;
}
