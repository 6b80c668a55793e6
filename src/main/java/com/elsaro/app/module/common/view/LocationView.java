/*
 * Location picker panel that shows the device's current city in a top row, a list of cities
 * fetched over HTTP, and a grid of hot cities read from the local CityDB. refreshData starts a
 * fresh location lookup and sends a GET request; the response comes back to the handler from
 * getMyHandler as message WHAT_GETCITYS, whose JSON goes to setDatas to fill both adapters. Each
 * tap area reports through its own listener: the current-city row goes to
 * onLocationSelectedListener, list rows to itemClickCallback, and grid cells to gridCallback. The
 * hot-city block stays hidden until showHotCity is called.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.db.CityDB;
import com.elsaro.app.module.home.listener.OnLocationListener;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.gps.OnLocationChangeListener;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.grid.NestGridView;

import java.util.List;
import java.util.Map;

public class LocationView extends FrameLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Message "what" code set on the request in refreshData and matched in the handler, so only
	 * the city-list response reaches setDatas.
	 */
	private static final int WHAT_GETCITYS = 1; // 获取地址类型
	private ListView list;
	private MyAdapter adapter;
	private RelativeLayout locView;
	private TextView locTextView;
	private FontAwesomeText locRefreshView;
	/**
	 * Result of the latest location lookup; it is set to null when the lookup fails.
	 */
	private LocationInfo lastLocInfo;
	/**
	 * False from the moment getCurLocation starts until its callback gets a non-null location, so
	 * taps on the current-city row are ignored while a lookup is running or after it has failed.
	 */
	private boolean isLocReady = false; // 位置是否准备好
	protected OnLocationListener onLocationSelectedListener;// 自定义的选择地理位置监听
	private Handler handler;// 消息处理器

	/**
	 * Receives this view and the tapped list row's JSONObject; with no callback set, taps on list
	 * rows do nothing.
	 */
	private ICallback itemClickCallback;
	private Map<String, String> pm;

	private NestGridView gridView;

	// 热门城市
	private View hotLayoutView;
	private HotAdapter adapter2;
	/**
	 * Receives only the tapped hot-city JSONObject, with no view argument, unlike
	 * itemClickCallback.
	 */
	private ICallback gridCallback;

	public LocationView(Context context) {
		super(context);
		init();
	}

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setItemClickCallback(ICallback callback) {
		this.itemClickCallback = callback;
	}

	public void setGridCallback(ICallback gridCallback) {
		this.gridCallback = gridCallback;
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.home_location, this);

		// 初始化列表
		list = (ListView) findViewById(R.id.location_list);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		locView = (RelativeLayout) findViewById(R.id.home_location_update_loccity);
		locView.setOnClickListener(this);

		locTextView = (TextView) findViewById(R.id.home_location_update_loccity_text);

		locRefreshView = (FontAwesomeText) findViewById(R.id.home_location_update_loccity_refresh);
		locRefreshView.setOnClickListener(this);

		// 热门城市
		hotLayoutView = findViewById(R.id.city_layout);
		// The hot-city grid still gets data on every successful load; this only hides it until
		// showHotCity.
		hotLayoutView.setVisibility(GONE);

		// 初始化列表
		gridView = (NestGridView) findViewById(R.id.city_list);
		adapter2 = new HotAdapter(getContext());
		gridView.setAdapter(adapter2);
		// itemClickListener is a field with an initializer, and those run before the constructor
		// calls init, so it is already non-null here.
		gridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 显示热门城市
	 */
	public void showHotCity() {
		hotLayoutView.setVisibility(VISIBLE);
	}

	/**
	 * 加载列表数据
	 * 
	 * @param url
	 * @param pm
	 */
	public void loadData(String url, Map<String, String> pm) {
		this.pm = pm;
		// Empties the list before the request so rows from an earlier load don't show while the
		// new one is in flight; refreshData alone keeps the old rows until the response arrives.
		adapter.setDatas(new JSONArray());
		this.refreshData(url, pm);
	}

	/**
	 * Sends the request without query parameters.
	 */
	public void refreshData(String url) {
		refreshData(url, null);
	}

	/**
	 * 加载列表
	 * 
	 * @param url
	 *            http地址
	 * @param pm
	 *            http参数
	 */
	public void refreshData(String url, Map<String, String> pm) {
		// Each refresh also starts a new location lookup, which resets the current-city row to its
		// loading text.
		this.getCurLocation();
		HttpReq req = new HttpReq(url, pm);
		req.setWhat(WHAT_GETCITYS);
		req.setShowMask(true);
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	/**
	 * 获取Android应用程式异步消息处理器
	 * 
	 * @return {@link #handler}
	 */
	protected Handler getMyHandler() {
		// Created on first use; a Handler built with no arguments binds to the looper of the
		// calling thread, so the first call must come from a thread with a looper, such as the
		// main thread.
		if (null == handler) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// HttpUtils is expected to put the response body in the message bundle under
					// the key "response".
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETCITYS:
						setDatas(jo);
						break;
					}
				}
			};
		}
		return handler;
	}

	/**
	 * 设置列表
	 * 
	 * @param jo
	 *            {@link JSONObject}
	 */
	protected void setDatas(JSONObject jo) {
		// getBooleanValue gives false when "success" is missing, so such a response takes the
		// toast branch and shows the "msg" text.
		boolean success = jo.getBooleanValue("success");
		if (success) {
			JSONArray ja = jo.getJSONArray("result");
			// On success the hot-city grid is also reloaded from CityDB, so it refreshes together
			// with the list.
			adapter.setDatas(ja);
			// 加载热门城市
			adapter2.setDatas(getData());
		} else {
			Toast.makeText(getContext(), jo.getString("msg"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_location_update_loccity:
			// The row only responds after a successful lookup; the selected JSONObject carries
			// CITY and CITY_NAME.
			if (isLocReady) {
				JSONObject jo = new JSONObject();
				if (lastLocInfo != null) {
					jo.put("CITY", lastLocInfo.getCityCode());
					jo.put("CITY_NAME", lastLocInfo.getCityName());
					String addr = lastLocInfo.getAddress();
					// PROVINCE_NAME is the text before the first "省" in the address and is left
					// out when the address has no such character.
					if (addr != null && addr.contains("省")) {
						jo.put("PROVINCE_NAME",
								addr.substring(0, addr.indexOf("省")));
					}
					// 调用回调对象
					if (onLocationSelectedListener != null) {
						onLocationSelectedListener.select(jo);
					}
				}
			}
			break;
		case R.id.home_location_update_loccity_refresh:
			// The refresh icon is hidden while a lookup runs, so it can't start a second lookup
			// until the current one calls back.
			this.getCurLocation();
			break;
		}
	}

	/**
	 * @return the onLocationSelectedListener
	 */
	public OnLocationListener getOnLocationSelectedListener() {
		return onLocationSelectedListener;
	}

	/**
	 * @param onLocationSelectedListener
	 *            the onLocationSelectedListener to set
	 */
	public void setOnLocationSelectedListener(
			OnLocationListener onLocationSelectedListener) {
		this.onLocationSelectedListener = onLocationSelectedListener;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View tagView,
			int position, long arg3) {
		// position indexes the same JSONArray that getCount measured, so the cast to JSONObject
		// depends on the server returning an array of objects.
		JSONObject obj = (JSONObject) adapter.getItem(position);
		// 调用回调对象
		this.select(obj);
	}

	protected void select(JSONObject obj) {
		if (itemClickCallback != null) {
			itemClickCallback.onCallback(this, obj);
		}
	}

	/**
	 * 获取当前用户的位置信息
	 */
	private synchronized void getCurLocation() {
		// Marks the location as not ready before the request, so a tap during the lookup never
		// uses an older lastLocInfo.
		isLocReady = false;
		locTextView.setText(getResources().getString(
				R.string.home_location_update_loccity_loading));
		locRefreshView.setVisibility(View.INVISIBLE);
		MainApp.getLocationMgr().getCurLocationInfo(new OnLocationChangeListener() {

			@Override
			public void locationChanged(LocationInfo locationInfo) {
				// A null result counts as a failure: the row shows the failure text and later taps
				// on it do nothing until a retry succeeds.
				if (locationInfo == null) {
					lastLocInfo = null;
					locTextView.setText(getResources().getString(
							R.string.home_location_update_loccity_fail));
					isLocReady = false;
				} else {
					lastLocInfo = locationInfo;
					locTextView.setText(locationInfo.getCityName());
					isLocReady = true;
				}
				// In both branches the refresh icon comes back, so the user can retry.
				locRefreshView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Focusable is turned on once the window gains focus; losing focus changes nothing here.
		if (hasWindowFocus) {
			setFocusable(true);
			setFocusableInTouchMode(true);
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * 自定义消息适配器
	 */
	private class MyAdapter extends BaseAdapter {

		private JSONArray datas;

		public void setDatas(JSONArray datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 before the first setDatas, so the list can be attached in init while it
			// still has no data.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// Recycles row views: a new row is inflated only when there is none to reuse, and the
			// ItemHolder in its tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.address_item, null);
				holder = new ItemHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			JSONObject obj = (JSONObject) getItem(position);
			holder.textView.setText(obj.getString("LABEL_CN"));
			return convertView;
		}
	}

	private class ItemHolder {
		private TextView textView;
	}

	// ----------*************热门城市**************************-----------

	/**
	 * 获取数据
	 * 
	 * @return {@link JSONArray}
	 */
	private JSONArray getData() {
		// Copies the CityDB cities into a JSONArray so HotAdapter reads them the same way
		// MyAdapter reads the server rows, through getString("LABEL_CN").
		JSONArray datas = new JSONArray();
		List<JSONObject> list = CityDB.getInstance().getCities(getContext());
		for (int i = 0; i < list.size(); i++) {
			datas.add(list.get(i));
		}

		return datas;
	}

	private class Hodler {
		TextView cityName;
	}

	private class HotAdapter extends BaseAdapter {

		JSONArray datas;
		Context context;

		public HotAdapter(Context context) {
			super();
			this.context = context;
		}

		public void setDatas(JSONArray datas) {
			this.datas = datas;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Hodler hodler;
			if (convertView == null) {
				hodler = new Hodler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.hot_items, null);
				hodler.cityName = (TextView) convertView
						.findViewById(R.id.hot_name);
				convertView.setTag(hodler);
			} else {
				hodler = (Hodler) convertView.getTag();
			}

			JSONObject obj = (JSONObject) getItem(position);

			hodler.cityName.setText(obj.getString("LABEL_CN"));
			return convertView;
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the item from the grid's own adapter (HotAdapter); a null item or no
			// gridCallback means the tap is ignored.
			JSONObject data = (JSONObject) ((Adapter) parent.getAdapter()).getItem(position);
			if (null != data && null != gridCallback) {
				gridCallback.onCallback(data);
			}
		}
	};
}
