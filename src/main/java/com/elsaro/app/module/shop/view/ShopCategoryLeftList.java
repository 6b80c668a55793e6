/*
 * Shows a vertical list of category names and tracks one selected row. Data arrives through
 * setDatas, which selects the first row when the list is non-empty. Each selection, whether by tap
 * or by that auto-select, stores the index, redraws the rows so only the selected one uses the
 * highlight colours, and passes that row's JSON object to the registered callback.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

public class ShopCategoryLeftList extends ListView implements
		AdapterView.OnItemClickListener {

	private Context context;
	private MyAdapter adapter;
	/**
	 * Position of the highlighted row, which getView compares against every position. setDatas
	 * resets it to 0 through setCategory, but only when the new list is non-empty.
	 */
	private int selectIndex = 0;
	/**
	 * Receives the selected row's element as its single argument. If it is still null, selections
	 * only change the highlight.
	 */
	private ICallback callback;

	public ShopCategoryLeftList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ShopCategoryLeftList(Context context) {
		this(context, null);
		this.context = context;
		init();
	}

	private void init() {
		this.setVerticalScrollBarEnabled(false);
		adapter = new MyAdapter(context);
		this.setAdapter(adapter);
		this.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setCategory(position);
	}

	/**
	 * selectIndex must be stored before notifyDataSetChanged so that the redraw highlights the new
	 * row. The callback then gets adapter.getItem(position), the raw element of the JSON array.
	 */
	private void setCategory(int position) {
		selectIndex = position;
		adapter.notifyDataSetChanged();
		if (callback != null) {
			callback.onCallback(adapter.getItem(position));
		}
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	/**
	 * An empty or null array leaves selectIndex alone and fires no callback. With three items, row
	 * 0 is selected and the callback fires once with element 0.
	 */
	public void setDatas(JSONArray datas) {
		adapter.setDatas(datas);
		if (adapter.getCount() > 0) {
			setCategory(0);
		}
	}

	class MyAdapter extends BaseAdapter {

		private JSONArray datas = new JSONArray();
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public void setDatas(JSONArray datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null array counts as zero rows, so the list simply shows nothing.
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.shop_category_leftlist_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.shop_category_leftlist_title);

				holder.bg = convertView
						.findViewById(R.id.shop_category_leftlist_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches set both colours on every bind, because a recycled convertView still
			// carries the colours of the row it last showed.
			if (position == selectIndex) {
				holder.title.setBackgroundResource(R.color.theme_main);
				holder.title.setTextColor(getResources().getColor(R.color.theme_light));

			} else {
				holder.title.setBackgroundResource(R.color.theme_bg);
				holder.title.setTextColor(getResources().getColor(R.color.theme_font_thin3));

			}

			// Each element is read as a JSON object carrying a CAT_NAME string.
			JSONObject obj = datas.getJSONObject(position);
			holder.title.setText(obj.getString("CAT_NAME"));

			return convertView;
		}

		class ViewHolder {
			TextView title;
			View bg;
		}

	}

}
