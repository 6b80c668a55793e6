/*
 * Loads brands for a set of category IDs from the server and shows them as a single-choice list.
 * refreshData sends the IDs as a JSON array string. The handler accepts only replies tagged
 * WHAT_INIT with success true, and setDatas hands the "result" objects to the adapter. Each row's
 * check state lives in its own JSON object under "isChecked". Tapping a row toggles it, clears
 * every other row and reports BRAND_ID with the new state to the listener. itemClick does the same
 * for a hosting AdapterView click.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.list.NestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfHelpFilterBrandView extends FrameLayout {

	private NestListView listView;
	private TextView title;
	private MyAdapter myAdapter;
	private ICallback onItemCheckChangeListener;

	/**
	 * Tags the brand request so the handler can tell its reply apart by msg.what.
	 */
	private static final int WHAT_INIT = 1;

	public SelfHelpFilterBrandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SelfHelpFilterBrandView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.shop_goods_brands_list, this, true);
		listView = (NestListView) findViewById(R.id.brandlist);
		title = (TextView) findViewById(R.id.shop_goods_brand_filet_title);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);

	}

	public void setTitle(String title) {
		if (this.title != null)
			this.title.setText(title);
	}

	public void refreshData(ArrayList<String> catList) {
		String url = EnvMgr.getAppCtx() + "/GoodsAction/brand.do";
		Map<String, String> params = new HashMap<String, String>();
		// For example, a catList of "3" and "7" is sent as ["3","7"], with the IDs quoted because
		// the list holds strings.
		params.put("catIds", JSON.toJSONString(catList));
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_INIT);
		HttpUtils.get(getContext(), req, handler);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_INIT:
				try {
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					if (jo.getBooleanValue("success")) {
						// The result array is re-parsed into a List<JSONObject> for the adapter. A
						// reply without "result" throws, the error is swallowed, and the list
						// stays as it was.
						setDatas(JSONArray.parseArray(jo.getJSONArray("result").toJSONString(), JSONObject.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	public void setDatas(List<JSONObject> datas) {
		myAdapter.datas = datas;
		// A null list becomes empty so getCount and the row clicks see zero rows.
		if (myAdapter.datas == null)
			myAdapter.datas = new ArrayList<JSONObject>();
		myAdapter.notifyDataSetChanged();
	}

	public void setOnItemCheckChangeListener(ICallback onItemCheckChangeListener) {
		this.onItemCheckChangeListener = onItemCheckChangeListener;
	}

	private class MyAdapter extends BaseAdapter {
		private List<JSONObject> datas;

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers must pass a position inside the current list.
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// New rows store their holder in the tag, so recycled rows can reuse it without
			// looking the views up again.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_filter_brand_list_item, null);
				convertView.setTag(holder);
				holder.checkView = (CheckBox) convertView.findViewById(R.id.shop_filter_brand_list_item_check);
				holder.textView = (TextView) convertView.findViewById(R.id.shop_filter_brand_list_item_text);
			} else
				holder = (ItemHolder) convertView.getTag();

			final JSONObject data = (JSONObject) getItem(position);
			// A missing key reads as false. The value is captured when the row is bound and used
			// by this row's click below.
			final boolean isChecked = data.getBooleanValue("isChecked");

			// INVISIBLE keeps the check's space, so the brand text stays in the same place whether
			// or not the row is checked.
			if (isChecked) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else
				holder.checkView.setVisibility(View.INVISIBLE);

			holder.textView.setText(data.getString("BRAND_NAME"));
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The new state flips this row and clears all the others. The rows are then
					// refreshed, so each row is rebound with its current state.
					int count = myAdapter.getCount();
					for (int i = 0; i < count; i++) {
						if (i == position) {
							data.put("isChecked", !isChecked);
						} else {
							JSONObject obj = (JSONObject) myAdapter.getItem(i);
							obj.put("isChecked", false);
						}
					}
					myAdapter.notifyDataSetChanged();
					if (onItemCheckChangeListener != null)
						onItemCheckChangeListener.onCallback(data.getIntValue("BRAND_ID"), !isChecked);
				}
			});
			return convertView;
		}

	}

	private class ItemHolder {
		private CheckBox checkView;
		private TextView textView;
	}

	public void itemClick(AdapterView<?> parent, final View view, final int position, long id) {
		JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
		// The row's new state is the inverse of its stored one, with a missing key counting as
		// unchecked.
		boolean isChecked = data.getBooleanValue("isChecked") ? false : true;
		// Rows are read through parent's adapter but the refresh goes to myAdapter, so parent
		// should be this view's own list.
		int count = parent.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			if (i == position) {
				data.put("isChecked", isChecked);
			} else {
				JSONObject obj = (JSONObject) parent.getAdapter().getItem(i);
				obj.put("isChecked", false);
			}
		}
		myAdapter.notifyDataSetChanged();
		if (onItemCheckChangeListener != null)
			onItemCheckChangeListener.onCallback(data.getIntValue("BRAND_ID"), isChecked);
	}
}
