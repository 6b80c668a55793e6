/*
 * Two-level province and city picker built on one ListView whose adapter reads the datas field.
 * Every state change (setIndex, setSelectCity, back, or a province click) goes through refresh,
 * which rebuilds datas from CityDB, notifies the adapter and reports a title. Clicking a province
 * moves to level 1, filtered to that province. Clicking a city emits a result object and then asks
 * the host to close. In selectCity mode the province level is skipped and back() always returns
 * false.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.db.CityDB;
import com.welriza.android.common.develop.ICallback;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 地区选择：数据来自CityDB。index 0 选省份，1 选该省的城市；selectCity为true时直接列出全部城市。
 * 选中城市后resultCallback收到 {CITY, CITY_NAME, PROVINCE_NAME}，titleCallback收到当前级别的标题。
 */
public class DistrictSelectView extends FrameLayout implements AdapterView.OnItemClickListener {
	private ListView list;
	/**
	 * refresh replaces this list rather than clearing it; the adapter reads the field on every
	 * call, so it always sees the current list.
	 */
	private List<JSONObject> datas = new ArrayList<JSONObject>();
	private BaseAdapter adapter;
	private ICallback titleCallback;
	private ICallback resultCallback;
	private ICallback closeCallback;
	private int index = 0;
	private String province;
	private boolean selectCity = false;

	public DistrictSelectView(Context context) {
		super(context);
		list = new ListView(context);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitleCallback(ICallback titleCallback) {
		this.titleCallback = titleCallback;
	}

	public void setResultCallback(ICallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public void setCloseCallback(ICallback closeCallback) {
		this.closeCallback = closeCallback;
	}

	/** @param jo 上一级的选中项（LABEL_CN） */
	public void setIndex(int index, JSONObject jo) {
		// Any positive index is clamped to 1 and any other value to 0; for example, setIndex(3, p)
		// shows the city level.
		this.index = index > 0 ? 1 : 0;
		// A null jo leaves province null, and at level 1 that lists every city.
		this.province = jo == null ? null : jo.getString("LABEL_CN");
		refresh();
	}

	public void setSelectCity(boolean selectCity) {
		this.selectCity = selectCity;
		refresh();
	}

	/** 返回上一级，已是第一级时返回false */
	public boolean back() {
		if (index > 0 && !selectCity) {
			index = 0;
			refresh();
			return true;
		}
		return false;
	}

	private void refresh() {
		datas = new ArrayList<JSONObject>();
		// The full city list is fetched on every refresh, at either level.
		List<JSONObject> cities = CityDB.getInstance().getCities(getContext());
		String title;
		if (selectCity || index > 0) {
			for (JSONObject city : cities) {
				// Cities are matched by exact PROVINCE_NAME, and a blank province keeps all
				// cities.
				if (selectCity || StringUtils.isBlank(province) || province.equals(city.getString("PROVINCE_NAME"))) {
					datas.add(city);
				}
			}
			// The title is the province name only when a non-blank province filters the list.
			title = selectCity || StringUtils.isBlank(province) ? "选择城市" : province;
		} else {
			// LinkedHashSet drops repeated province names and keeps the order of first appearance;
			// for example, cities A(P1), B(P2), C(P1) give P1, P2.
			Set<String> names = new LinkedHashSet<String>();
			for (JSONObject city : cities) {
				names.add(city.getString("PROVINCE_NAME"));
			}
			for (String name : names) {
				JSONObject p = new JSONObject();
				// Province rows carry only LABEL_CN, which the adapter shows and the click handler
				// reads back.
				p.put("LABEL_CN", name);
				datas.add(p);
			}
			title = "选择省份";
		}
		adapter.notifyDataSetChanged();
		if (titleCallback != null) {
			titleCallback.onCallback(title);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject obj = datas.get(position);
		// At level 0 the row is a built province object, so it must not be turned into a city
		// result.
		if (!selectCity && index == 0) {
			index = 1;
			province = obj.getString("LABEL_CN");
			refresh();
			return;
		}
		JSONObject district = new JSONObject();
		// City rows are expected to carry CUID, LABEL_CN and PROVINCE_NAME; any missing key
		// becomes null in the result.
		district.put("CITY", obj.getString("CUID"));
		district.put("CITY_NAME", obj.getString("LABEL_CN"));
		district.put("PROVINCE_NAME", obj.getString("PROVINCE_NAME"));
		if (resultCallback != null) {
			resultCallback.onCallback(district);
		}
		// closeCallback runs after resultCallback, so the host receives the city before it closes
		// the picker.
		if (closeCallback != null) {
			closeCallback.onCallback();
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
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
			// Recycled rows are reused, and only their title text is rewritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.address_item, null);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(datas.get(position).getString("LABEL_CN"));
			return convertView;
		}
	}
}
