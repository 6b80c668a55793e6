/*
 * BaseAdapter for the hot-goods list, backed by a list of JSON rows. setDatas either replaces or
 * appends to that list. After each update, the optional ICallback gets a Boolean telling whether
 * no row has IS_ADJUST above zero. getView reuses recycled rows through an ItemHolder stored as
 * the view tag. It formats prices to two decimals and strikes through a positive market price. It
 * prefixes relative image paths with the image server and shows the best badge when IS_BEST is
 * positive.
 */
package com.elsaro.app.module.home.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HomeHotGoodsListAdapter extends BaseAdapter {

	public static final int TYPE_NORMAL = 1;

	private int viewType = TYPE_NORMAL;

	/**
	 * Null until the first setDatas; getCount reports 0 while it is null.
	 */
	private List<JSONObject> datas;

	private Context myContext;
	
	private ICallback callback;

	public HomeHotGoodsListAdapter(Context context) {
		myContext = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// 布局装载器对象
		LayoutInflater myInflater = LayoutInflater.from(myContext);

		// This fresh holder is replaced by the tag when a recycled view is passed in.
		ItemHolder item = new ItemHolder();
		// 如果view未被实例化过，缓存池中没有对应的缓存
		if (view == null) {
			view = myInflater
					.inflate(R.layout.home_hotgoods_list_item, null);// 实例化视图的View
			item = new ItemHolder();

			// 从childView中得到各个子控件对应的对象
			item.name = (TextView) view
					.findViewById(R.id.home_hotgoods_item_name);
			item.price = (TextView) view
					.findViewById(R.id.home_hotgoods_item_price);
			item.marketPrice = (TextView) view
					.findViewById(R.id.home_hotgoods_item_marketprice);
			item.img = (ImageView) view.findViewById(R.id.home_hotgoods_item_img);
			item.diaplaySaledNum = (TextView) view
					.findViewById(R.id.home_hotgoods_item_displaysalednum);
			item.isBestView = (ImageView) view
					.findViewById(R.id.home_hotgoods_item_mark_isbest);
			item.isAbleView = view
					.findViewById(R.id.home_hotgoods_item_mark_isable);
			view.setTag(item);
		} else {// 如果view复用缓存池中以前实例化过的view，重新得到item
			item = (ItemHolder) view.getTag();
		}

		// The row is taken from datas, so this needs position to be below getCount().
		JSONObject obj = (JSONObject) getItem(position);
		if (MainApp.getCarMgr().getCarInfo() == null) {
			item.isAbleView.setVisibility(View.GONE);
		} else if (obj.getIntValue("IS_ADJUST") > 0) {
			item.isAbleView.setVisibility(View.GONE);
		} else {
			item.isAbleView.setVisibility(View.GONE);
		}
		item.name.setText(obj.getString("LABEL_CN"));
		// A missing SHOP_PRICE gives null, which DecimalFormat.format rejects with
		// IllegalArgumentException; 12.5 displays as "12.50".
		Float price = obj.getFloat("SHOP_PRICE");

		DecimalFormat df = new DecimalFormat("0.00");
		// Same pattern with a currency sign, so 99 displays as "￥99.00".
		DecimalFormat df1=new DecimalFormat("￥0.00");
		item.price.setText(df.format(price));

		Float marketPrice = obj.getFloat("MARKET_PRICE");
		// Only a positive market price is shown. setFlags replaces the paint flags with
		// strike-through plus anti-alias.
		if (marketPrice != null && marketPrice > 0) {
			item.marketPrice.setVisibility(View.VISIBLE);
			item.marketPrice.setText(df1.format(marketPrice));
			item.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
		} else {
			item.marketPrice.setVisibility(View.GONE);
		}

		String img = obj.getString("IMG");
		// Absolute http or https URLs are used unchanged, and blank values are passed through as
		// they are. A failed load shows ico_no_picture.
		if (StringUtils.isNotBlank(img) && !img.startsWith("http://") && !img.startsWith("https://")) {
			img = EnvMgr.getImageServerCtx() + img;
		}
		ImageReq req = new ImageReq(item.img, img);
		req.setFailedBitmap(R.drawable.ico_no_picture);
		ImageUtils.get(myContext, req);

		int isBest = obj.getIntValue("IS_BEST");
		if (isBest > 0) {
			item.isBestView.setVisibility(View.VISIBLE);
		} else {
			item.isBestView.setVisibility(View.GONE);
		}
		// A missing DISPLAY_SALEDNUM concatenates as the text "null".
		item.diaplaySaledNum.setText("已售"+obj.getString("DISPLAY_SALEDNUM"));
		return view;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	public void setDatas(JSONArray datas, boolean append) {
		// The first call always creates a fresh list and ignores append; later calls clear the
		// list unless append is true.
		if (this.datas == null) {
			this.datas = new ArrayList<>();
		} else if (!append) {
			this.datas.clear();
		}
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				this.datas.add(datas.getJSONObject(i));
			}
		}
		// Recomputed over the whole accumulated list, not just the rows just added, then sent to
		// the callback as a Boolean.
		boolean allUnable = getBooleanData(this.datas);

		if (callback != null) {
			callback.onCallback(allUnable);
		}
		notifyDataSetChanged();
	}

	public void clearDatas() {
		if (datas != null) {
			datas.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the internal list itself; changes made through it skip notifyDataSetChanged.
	 */
	public List<JSONObject> getDatas(){
		return this.datas;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ItemHolder {
		public TextView name;
		public TextView price;
		public TextView marketPrice;
		public TextView diaplaySaledNum;
		public ImageView img;
		public ImageView isBestView;
        /*是否满足改车条件的标记*/
		public View isAbleView;
	}

	/*判断是否都不满足改车条件,true为都不满足，false为有满足*/
	private boolean getBooleanData(List<JSONObject> datas) {
		// An empty list returns true because the loop never runs. For IS_ADJUST values [0, 2] the
		// second row sets false and stops the loop. A missing IS_ADJUST counts as 0.
		boolean allUnable = true;
		for (int i = 0; i < datas.size(); i++) {
			int isAble = datas.get(i).getIntValue("IS_ADJUST");
			if (isAble > 0) {
				allUnable = false;
				break;
			}else{
				allUnable = true;
			}
		}
		return allUnable;
	}
	
	/**
	 * 设置是不是都是不能用车型
	 * @param callback
	 */
	public void setICallback(ICallback callback){
		this.callback = callback;
	}
}
