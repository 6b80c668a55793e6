/*
 * Shows a vertical list of text rows built from a JSONArray. Each element is a JSONObject: content
 * gives the row text, clickListener holds an OnClickListener object for the row, and color is an
 * optional text colour string. setData hands the array to the inner adapter, which refreshes the
 * ListView.
 */
package com.elsaro.app.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elsaro.app.R;

import org.apache.commons.lang3.StringUtils;

public class ListDialog extends FrameLayout {

	private Context context;
	private ListView listView;
	private MyAdapter adapter;

	public ListDialog(Context context) {
		this(context, null);
	}

	public ListDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.dialog_vertical_list, this);
		listView = (ListView) findViewById(R.id.dialog_listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	public void setData(JSONArray json) {
		adapter.setData(context, json);
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private JSONArray json;

		/**
		 * The inflater is set here, and getCount returns 0 until then, so getView is never reached
		 * before mInflater exists.
		 */
		public void setData(Context context, JSONArray json) {
			this.mInflater = LayoutInflater.from(context);
			this.json = json;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return json != null ? json.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.dialog_vertical_list_item, null);
				viewHolder.content = (TextView) convertView.findViewById(R.id.dialog_list_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.content.setText(json.getJSONObject(position).getString("content"));

			// The listener is cleared when absent because a recycled row would otherwise keep the
			// previous row's handler; a value that is not an OnClickListener fails the cast.
			Object click = json.getJSONObject(position).get("clickListener");
			if (click != null) {
				viewHolder.content.setOnClickListener((OnClickListener) click);
			} else {
				viewHolder.content.setOnClickListener(null);
			}
			// The colour is applied only when present and not blank. Color.parseColor takes forms
			// such as #RRGGBB and throws on a string it cannot parse.
			String color = json.getJSONObject(position).getString("color");
			if (color != null && StringUtils.isNotBlank(color)) {
				viewHolder.content.setTextColor(Color.parseColor(color));
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView content;
	}
}
