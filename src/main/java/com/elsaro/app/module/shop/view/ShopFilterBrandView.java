/*
 * Shows a single-choice brand filter list for a set of category ids. refreshData sends the ids as
 * a JSON array string. On success the handler converts the result into a list of JSONObjects, and
 * setDatas puts a BRAND_ID 0 entry in front before redrawing. Each row click toggles that row,
 * clears every other row and reports the brand id and new state to the registered callback, so at
 * most one row is checked. itemClick applies the same toggle to any AdapterView whose adapter
 * holds JSONObjects.
 */
package com.elsaro.app.module.shop.view;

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

public class ShopFilterBrandView extends FrameLayout {

	private final static int WHAT_INIT = 1;

	private NestListView listView;

	private MyAdapter myAdapter;

	/**
	 * Called with two arguments: the Integer brand id and the Boolean new checked state.
	 * Unchecking a row reports false with that row's id, and the leading entry reports id 0.
	 */
	private ICallback onItemCheckChangeListener;

	private TextView title;

	public ShopFilterBrandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ShopFilterBrandView(Context context) {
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
		if (this.title != null) {
			this.title.setText(title);
		}
	}

	public void refreshData(ArrayList<String> catList) {
		String url = EnvMgr.getAppCtx() + "/GoodsAction/brand.do";
		Map<String, String> params = new HashMap<String, String>();
		// For example, a list holding "12" and "15" is sent as catIds=["12","15"].
		params.put("catIds", JSON.toJSONString(catList));
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_INIT);
		HttpUtils.get(getContext(), req, handler);
	}

	/**
	 * The given list itself is kept, and the extra entry is inserted at index 0, so the caller's
	 * list grows by one. A null list yields a list holding only the BRAND_ID 0 row, and every call
	 * inserts one such entry into whatever list it receives.
	 */
	public void setDatas(List<JSONObject> datas) {
		myAdapter.datas = datas;
		if (myAdapter.datas == null) {
			myAdapter.datas = new ArrayList<JSONObject>();
		}
		// leading "all brands" entry
		JSONObject jo = new JSONObject();
		jo.put("BRAND_ID", 0);
		jo.put("BRAND_NAME", "全部");
		myAdapter.datas.add(0, jo);
		myAdapter.notifyDataSetChanged();
	}

	public void setOnItemCheckChangeListener(ICallback onItemCheckChangeListener) {
		this.onItemCheckChangeListener = onItemCheckChangeListener;
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		final JSONObject data = (JSONObject) ((Adapter) parent.getAdapter()).getItem(position);

		// The checked state lives in the item JSON under isChecked, with an absent key meaning
		// false, so it survives redraws of recycled rows.
		boolean isChecked = !data.getBooleanValue("isChecked");

		int count = ((Adapter) parent.getAdapter()).getCount();
		// Every position is visited: the tapped one gets the toggled value and all others get
		// false. Tapping a checked row therefore leaves no row checked, and tapping an unchecked
		// row makes it the only checked one.
		for (int i = 0; i < count; i++) {
			if (i == position) {
				data.put("isChecked", isChecked);
			} else {
				JSONObject obj = (JSONObject) ((Adapter) parent.getAdapter()).getItem(i);
				obj.put("isChecked", false);
			}
		}

		myAdapter.notifyDataSetChanged();
		if (onItemCheckChangeListener != null) {
			onItemCheckChangeListener.onCallback(data.getIntValue("BRAND_ID"), isChecked);
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs this view, so
	 * responses are handled on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_INIT:
				try {
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					if (jo.getBooleanValue("success")) {
						// The result array is turned back into a JSON string and parsed again to
						// obtain a List of JSONObject. A response without success leaves the
						// current rows unchanged.
						setDatas(JSONArray.parseArray(jo.getJSONArray("result").toJSONString(), JSONObject.class));
					}
					break;
				} catch (Exception e) {
					// A parse failure is printed and otherwise ignored, leaving the current rows
					// in place.
					e.printStackTrace();
				}
			default:
				break;
			}
		};
	};

	private class ItemHolder {
		private CheckBox checkView;
		private TextView textView;
	}

	private class MyAdapter extends BaseAdapter {

		private List<JSONObject> datas;

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Unlike getCount, this needs datas to be set, and setDatas never leaves it null.
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_filter_brand_list_item, null);
				convertView.setTag(holder);
				holder.checkView = convertView.findViewById(R.id.shop_filter_brand_list_item_check);
				holder.textView = convertView.findViewById(R.id.shop_filter_brand_list_item_text);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			final JSONObject data = (JSONObject) getItem(position);
			// isChecked and data are captured for each bind and closed over by the click listener.
			// Every change calls notifyDataSetChanged, which rebinds the rows, so the captured
			// value matches the item.
			final boolean isChecked = data.getBooleanValue("isChecked");

			if (isChecked) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the check mark's space, so the row text does not shift when the
				// selection changes.
				holder.checkView.setVisibility(View.INVISIBLE);
			}

			holder.textView.setText(data.getString("BRAND_NAME"));
			convertView.setClickable(true);
			// A new listener is set on every bind because position, data and isChecked differ per
			// bind. Without it, a recycled view would act on its previous row.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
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
					if (onItemCheckChangeListener != null) {
						onItemCheckChangeListener.onCallback(data.getIntValue("BRAND_ID"), !isChecked);
					}
				}
			});
			return convertView;
		}
	}
}
