/*
 * Shows a search field whose text queries the server for cars and lists each result as a "brand
 * type label" row. Typing two or more characters sends a GET through HttpUtils with the text as
 * "key". The reply comes back to one lazily created Handler, which parses the JSON and hands the
 * rows to the adapter. Row taps are passed on to the listener set from outside. The clear icon
 * empties the field, drops the rows and hides the list.
 */
package com.elsaro.app.module.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class CarSearchView extends FrameLayout implements
		OnItemClickListener,TextWatcher,OnClickListener {
	/**
	 * Request tag; the handler only acts on messages whose what equals this value.
	 */
	private static final int WHAT_GETCARS = 1;
	private ListView myListView;
	private EditText searchText;
	private FontAwesomeText clear;
	private MyAdapter adapter;
	private String key;
	/**
	 * Created on the first request and reused for every later search, so all replies arrive at the
	 * same instance.
	 */
	private Handler handler;
	/**
	 * Receives row taps; while it is null, taps do nothing.
	 */
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public CarSearchView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.common_carsearch, this, true);
		myListView = (ListView) findViewById(R.id.common_cartype_list);
		myListView.setOnItemClickListener(this);
		adapter = new MyAdapter();
		myListView.setAdapter(adapter);
		searchText = (EditText) findViewById(R.id.searchfield_text);
		searchText.addTextChangedListener(this);
		clear=(FontAwesomeText) findViewById(R.id.searchfield_clear);
		clear.setOnClickListener(this);
	}
	/**
	 * Runs the same search as typing, but uses the type's CUID as the key, so the list shows the
	 * cars matching that type.
	 */
	public void refreshData(JSONObject carBrand, JSONObject carType) {
		this.getCars(carType.getString("CUID"));
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View tagView,
			int position, long id) {
		if(onItemClickListener!=null){
			onItemClickListener.onItemClick(adapterView, tagView, position, id);
		}
	}
	private void getCars(String key) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The URL is the application root from EnvMgr plus the action path; the search key goes in
		// the params map, not in the URL.
		String searUrl = new StringBuilder()
				.append(EnvMgr.getAppCtx())
				.append("/CarAction/findCars.do").toString();
		params.put("key", key);
		HttpReq req = new HttpReq(searUrl, params);
		req.setWhat(WHAT_GETCARS);
		req.setShowMask(false);
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	private Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The reply body arrives as a string under "response" in the message bundle
					// and is parsed before dispatching on what.
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETCARS:
						setCarsData(jo);
						break;
					default:
						break;
					}
				}
			};
		}
		return handler;
	}

	private void setCarsData(JSONObject obj) {
		// On failure the server's "msg" is shown in a toast and the adapter keeps its earlier
		// rows.
		if (obj.getBooleanValue("success")) {
			List<JSONObject> datas = new ArrayList<JSONObject>();
			JSONArray array=obj.getJSONArray("result");
			// A missing or empty "result" still replaces the adapter with an empty list, so old
			// rows vanish, but the list's visibility is left as it was.
			if (array != null && array.size() > 0) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject data=array.getJSONObject(i);
					datas.add(data);
				}
				myListView.setVisibility(View.VISIBLE);
			}
			adapter.setDatas(datas);
		} else {
			Toast.makeText(getContext(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
		}
	}
	private class MyAdapter extends BaseAdapter {
		private List<JSONObject> datas;

		public void setDatas(List<JSONObject> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// After the clear icon sets the data to null, this reports zero rows instead of
			// failing.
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
			if (convertView == null) {
				convertView = LayoutInflater.from(CarSearchView.this.getContext())
						.inflate(R.layout.com_widget_list_item, null);
				holder = new ItemHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			JSONObject obj = (JSONObject) this.getItem(position);
			String car=obj.getString("LABEL_CN");
			String brand=obj.getString("CAR_BRAND");
			String type=obj.getString("CAR_TYPE");
			// A row with CAR_BRAND "A", CAR_TYPE "B" and LABEL_CN "C" shows "A B C". StringBuilder
			// writes a missing field as "null".
			holder.textView.setText(new StringBuilder().append(brand).append(" ").append(type).append(" ").append(car).toString());
			return convertView;
		}
	}
	private class ItemHolder{
		private TextView textView;
	}
	@Override
	public void afterTextChanged(Editable editable) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A single character sends nothing and leaves the current rows in place; "ab" sends a
		// search for "ab". A new request goes out on each keystroke after that.
		if(s.length()>1){
			this.getCars(s.toString());
		}
	}
	@Override
	public void onClick(View v) {
		if (v == clear) {
			// Clearing the text fires onTextChanged with an empty sequence, which the length check
			// skips, so clearing sends no request.
			searchText.setText(null);
			adapter.setDatas(null);
			
			myListView.setVisibility(View.GONE);
		} 
	}
}
