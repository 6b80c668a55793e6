/*
 * Shows the goods the server offers for one category and item for the current car, lets the user
 * tick goods and set quantities, and hands the ticked goods back to the host Activity as JSON.
 * loadDatas stores its arguments and sends the request; the handler passes the goods list to
 * onInit, which groups it by brand, pre-ticks goods from the earlier selection, moves them to the
 * top and feeds the adapter. getFilterData and setFilterData swap the adapter to one brand group,
 * and selectGoods is shared by the adapter's checkboxes and the confirm button. The view's context
 * must be an Activity, because confirming sets a result and finishes it.
 */
package com.elsaro.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.widget.view.MyCheckBox;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelfHelpModifyGoodsView extends FrameLayout implements
		View.OnClickListener {
	private ListView goodsList;
	/**
	 * Ticked goods, in tick order; the confirm button reads it and its background follows whether
	 * it is empty.
	 */
	private List<JSONObject> selectGoods = new ArrayList<JSONObject>();
	private JSONArray goodsResult;
	private TextView topText, confirmBtn;
	/**
	 * Earlier selection keyed by goods CUID as a string, each value holding a goodsNum; may be
	 * null when nothing was chosen before.
	 */
	private JSONObject goods;
	private int catId, itemId;
	/**
	 * Brand name to goods of that brand, with "全部" first holding the whole list; null until the
	 * first successful response.
	 */
	private Map<String, JSONArray> goodsGroup;
	private MyAdapter adapter;

	public SelfHelpModifyGoodsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelfHelpModifyGoodsView(Context context) {
		this(context, null);
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.selfhelp_modify_goods_view, this);
		goodsList = (ListView) findViewById(R.id.modify_goods_list);
		topText = (TextView) findViewById(R.id.selfhelp_modify_top_text);
		confirmBtn = (TextView) findViewById(R.id.selfhelp_modify_button);
		confirmBtn.setOnClickListener(this);
		adapter = new MyAdapter();
		goodsList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == confirmBtn) {
			Intent data = new Intent();
			com.alibaba.fastjson.JSONArray ja = new com.alibaba.fastjson.JSONArray();
			// Maps each ticked row's server fields to the camelCase keys the caller reads;
			// goodsNum comes from the "num" the adapter keeps on the same object.
			for (JSONObject jo : selectGoods) {
				com.alibaba.fastjson.JSONObject j = new com.alibaba.fastjson.JSONObject();
				j.put("catId", catId);
				j.put("id", jo.getString("ID"));
				j.put("itemName", jo.getString("ITEM_NAME"));
				j.put("itemId", jo.getString("ITEM_ID"));
				j.put("marketPrice", jo.getString("MARKET_PRICE"));
				j.put("goodsPrice", jo.getString("SHOP_PRICE"));
				j.put("goodsNum", jo.getString("num"));
				j.put("goodsName", jo.getString("LABEL_CN"));
				j.put("serviceItemCost", jo.getString(""));
				j.put("goodsId", jo.getString("CUID"));
				j.put("goodsImg", jo.getString("IMG"));
				j.put("type", 1);
				ja.add(j);
			}
			data.putExtra("data", ja.toJSONString());
			data.putExtra("itemId", itemId);
			((Activity) getContext()).setResult(10101, data);
			((Activity) getContext()).finish();
		}
	}

	public void loadDatas(int catId, JSONObject goods, int itemId) {
		this.catId = catId;
		this.goods = goods;
		this.itemId = itemId;

		// Without a chosen car no request is sent and only a toast is shown.
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		if (carInfo != null) {

			String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx()))
					.append("/SelfHelpAction/queryModifyGoods.do").toString();

			Map<String, String> params = new HashMap<String, String>();
			params.put("carId", carInfo.getCuid());
			// Both filters go out as one-element JSON arrays, e.g. catId 5 becomes "[5]" and
			// itemId 7 becomes "[\"7\"]" since itemIds holds strings.
			List<Integer> catIds = new ArrayList<Integer>();
			catIds.add(catId);
			params.put("catIds", JSON.toJSONString(catIds));
			ArrayList<String> itemIds = new ArrayList<String>();
			itemIds.add(itemId + "");
			if (itemIds != null) {
				params.put("itemIds", JSON.toJSONString(itemIds));
			}
			HttpReq req = new HttpReq(url, params);
			HttpUtils.get(getContext(), req, handler);
		} else {
			Toast.makeText(getContext(), "请先选择您的车型，以遍提供适合的商品！",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void onInit(JSONArray result) {
		try {
			if (result != null) {

				goodsResult = result;
				JSONArray sa = new JSONArray();
				// LinkedHashMap keeps "全部" first and brands in order of first appearance, which
				// fixes the filter order and BRAND_ID numbering.
				Map<String, JSONArray> obj = new LinkedHashMap<String, JSONArray>();
				// This group is the same array as result, so the reordering below also reorders
				// the "全部" filter.
				obj.put("全部", goodsResult);
				for (int i = 0; i < result.size(); i++) {
					JSONObject jo = result.getJSONObject(i);
					String brandName = jo.getString("BRAND_NAME");
					if (obj.get(brandName) == null) {
						JSONArray ja = new JSONArray();
						obj.put(brandName, ja);
					}
					JSONArray ja = obj.get(brandName);
					// Brand groups hold the same objects as the full list, so quantity and tick
					// state carry over between filters.
					ja.add(jo);
					if (goods != null) {
						int id = jo.getIntValue("CUID");
						// A goods whose CUID is in the earlier selection gets its old quantity and
						// starts ticked.
						if (goods.containsKey(id + "")) {
							jo.put("num", goods.getJSONObject(id + "")
									.getIntValue("goodsNum"));
							addSelectGoods(jo);
							sa.add(jo);
						}
					}
				}
				goodsGroup = obj;

				// Pulls pre-ticked goods out, then inserts each at index 0, so they end up on top
				// in reverse: result [a,b,c] with sa [b,c] becomes [a], then [b,a], then [c,b,a].
				for (int i = 0; i < sa.size(); i++) {
					result.remove(sa.get(i));
				}

				for (int i = 0; i < sa.size(); i++) {
					result.add(0, sa.getJSONObject(i));
				}

				adapter.setData(getContext(), result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from each row's checkbox listener; add and remove ignore duplicates and absent
	 * entries, so repeated calls are harmless.
	 */
	public void select(JSONObject obj, boolean isChecked) {
		if (isChecked) {
			addSelectGoods(obj);
		} else {
			removeSelectGoods(obj);
		}
	}

	private void addSelectGoods(JSONObject obj) {
		if (!selectGoods.contains(obj)) {
			selectGoods.add(obj);
			selectGoodsChange();
		}
	}

	private void removeSelectGoods(JSONObject obj) {
		if (selectGoods.contains(obj)) {
			selectGoods.remove(obj);
			selectGoodsChange();
		}
	}

	@SuppressWarnings("deprecation")
	private void selectGoodsChange() {
		if (selectGoods.isEmpty()) {
			confirmBtn.setBackgroundResource(R.drawable.circle_gray_gray);
			confirmBtn.setClickable(false);
		} else {
			confirmBtn.setBackgroundResource(R.drawable.button_press_anim);
			confirmBtn.setClickable(true);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// The response text is read from the message data under "response"; a missing or
				// unparsable body ends in the catch, leaving the list unchanged.
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				// The hint is shown only on success and after the list is built.
				if (jo.getBooleanValue("success")) {
					JSONObject obj = jo.getJSONObject("result");
					JSONArray result = obj.getJSONArray("goodsList");
					onInit(result);
					String hint = obj.getString("hint");
					topText.setText(hint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds one entry per brand group, numbered from 1 in map order, e.g. keys "全部", A, B give
	 * BRAND_ID 1, 2, 3; empty before data arrives.
	 */
	public List<JSONObject> getFilterData() {
		List<JSONObject> data = new ArrayList<JSONObject>();
		if (goodsGroup != null) {
			int i = 0;
			for (Iterator<String> iter = goodsGroup.keySet().iterator(); iter
					.hasNext();) {
				String key = iter.next();
				JSONObject jo = new JSONObject();
				jo.put("BRAND_NAME", key);
				jo.put("BRAND_ID", ++i);
				data.add(jo);
			}

		}
		return data;
	}

	/**
	 * An unknown brand name leaves the current list shown.
	 */
	public void setFilterData(String brand) {
		if (goodsGroup != null) {
			JSONArray ja = goodsGroup.get(brand);
			if (ja != null) {
				adapter.setData(getContext(), ja);
			}
		}
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private JSONArray json = new JSONArray();

		/**
		 * The inflater is taken here, so getView relies on setData having been called before any
		 * row is drawn.
		 */
		public void setData(Context context, JSONArray json) {
			mInflater = LayoutInflater.from(context);
			this.json = json;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return json.size();
		}

		@Override
		public Object getItem(int position) {
			return json.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.selfhelp_modify_goods_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.selfhelp_modify_goods_item_img);
				holder.checkBox = (MyCheckBox) convertView
						.findViewById(R.id.selfhelp_modify_goods_item_checkview);
				holder.name = (TextView) convertView
						.findViewById(R.id.selfhelp_modify_goods_item_title);
				holder.oPrice = (TextView) convertView
						.findViewById(R.id.selfhelp_modify_goods_item_oPrice);
				holder.sPrice = (TextView) convertView
						.findViewById(R.id.selfhelp_modify_goods_item_sPrice);
				holder.num = (TextView) convertView
						.findViewById(R.id.selfhelp_modify_goods_item_num);
				holder.minusView = (ImageView) convertView
						.findViewById(R.id.selfhelp_modify_goods_item_num_minus);
				holder.plusView = (ImageView) convertView
						.findViewById(R.id.selfhelp_modify_goods_item_num_plus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 这里完成的是数据的显示功能
			// 创建 final 的 jo 供 下边的事件监听使用
			final JSONObject jo = json.getJSONObject(position);
			String imgPath = jo.getString("IMG");
			// Relative image paths are prefixed with the image server address; absolute http paths
			// are used as given.
			if (!imgPath.startsWith("http")) {
				imgPath = EnvMgr.getImageServerCtx() + imgPath;
			}
			ImageReq req = new ImageReq(holder.img, imgPath);
			ImageUtils.get(getContext(), req);
			// The listener is replaced before setChecked, so a recycled checkbox reports its new
			// state against this row's object, which selectGoods already matches, instead of the
			// previous row's.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							select(jo, isChecked);
						}
					});
			if (selectGoods.contains(jo)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.checkBox.setClickable(true);
			holder.name.setText(jo.getString("LABEL_CN"));
			holder.oPrice.setText("￥" + jo.getString("MARKET_PRICE"));
			holder.sPrice.setText("￥" + jo.getString("SHOP_PRICE"));
			holder.oPrice.getPaint().setFlags(
					Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.minusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = jo.getIntValue("num");
					// Quantity never drops below 1 through the minus button.
					if (num > 1) {
						jo.put("num", --num);
						// Redraws the list so the changed count shows.
						adapter.notifyDataSetInvalidated();
					}
				}
			});
			holder.plusView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = jo.getIntValue("num");
					jo.put("num", ++num);
					adapter.notifyDataSetInvalidated();
				}
			});
			int num = jo.getIntValue("num");
			// Goods without a stored quantity default to 1, and the default is written back so
			// confirming returns it.
			if (num < 1) {
				num = 1;
				jo.put("num", num);
			}
			holder.num.setText(num + "");
			return convertView;
		}

	}

	class ViewHolder {
		public MyCheckBox checkBox;
		public ImageView img, minusView, plusView;
		public TextView name, oPrice, sPrice, num;
		public EditText numView;
	}
}
