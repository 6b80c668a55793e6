/*
 * Turns quotation JSON objects into list rows that show the company name, the total price and a
 * discount. setDatas copies the array into the adapter's own list and notifies the ListView.
 * getView then reads each object by position and formats its numbers for display. Row views are
 * reused through an ItemHolder stored as the row's tag.
 */
package com.elsaro.app.module.ensurancebuy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EnsuranceQuotationListAdapter extends BaseAdapter {

	public final static int TYPE_NORMAL = 1;
	private Context myContext;
	/**
	 * Null until setDatas is first called; getCount treats that as zero rows.
	 */
	private List<JSONObject> datas;

	private ICallback callback;

	public EnsuranceQuotationListAdapter(Context context) {
		myContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater myInflater = LayoutInflater.from(myContext);
		ItemHolder holder = new ItemHolder();
		// A new row is inflated and its child views are looked up once; recycled rows get them
		// back from the tag.
		if (convertView == null) {
			convertView = myInflater.inflate(
					R.layout.ensurance_buy_quotation_list_item, null);
			holder = new ItemHolder();
			holder.companyname = (TextView) convertView
					.findViewById(R.id.ensurance_buy_quotation_item_companyname);
			holder.quotaprice = (TextView) convertView
					.findViewById(R.id.ensurance_buy_quotation_item_quotaprice);
			holder.quotadiscount = (TextView) convertView
					.findViewById(R.id.ensurance_buy_quotation_item_discount);
			holder.selicon = (ImageView) convertView
					.findViewById(R.id.ensurance_buy_quotation_item_selicon);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		JSONObject obj = (JSONObject) getItem(position);
		holder.companyname.setText(obj.getString("companyName"));
		String busiAcutalPrice = obj.getString("busiAcutalPrice");//业务实际保费
		String busiDiscountPrice = obj.getString("busiDiscountPrice");	//业务折扣原价
		String totalAcutalPrice = obj.getString("totalAcutalPrice");	//总额实际付费
		// The ".00" pattern always prints two decimals and sets no minimum number of integer
		// digits, so 1234.5 becomes "1234.50" and 0.5 becomes ".50".
		DecimalFormat decimalFormat=new DecimalFormat(".00");
		String pricestr = decimalFormat.format(Float.parseFloat(totalAcutalPrice));//保留两位小数
		holder.quotaprice.setText("￥" + pricestr);
		// The discount is expressed in tenths, the way "折" is read: an actual price of 850 over an
		// original of 1000 gives 850*10/1000 = 8.5, shown as "8.5折" by the ".0" pattern.
		Float discountVal = Float.parseFloat(busiAcutalPrice)*10/Float.parseFloat(busiDiscountPrice);
		DecimalFormat decimalFormat2 = new DecimalFormat(".0");
		String discountStr = decimalFormat2.format(discountVal);
		holder.quotadiscount.setText(discountStr + "折");
		return convertView;
	}

	/**
	 * Reuses the existing list, so a list obtained from getDatas sees the new contents; a null
	 * array leaves it empty.
	 */
	public void setDatas(JSONArray datas) {
		if (this.datas == null) {
			this.datas = new ArrayList<JSONObject>();
		} else {
			this.datas.clear();
		}
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				this.datas.add(datas.getJSONObject(i));
			}
		}

		// Makes the attached ListView query getCount and getView again.
		notifyDataSetChanged();
	}

	public void clearDatas() {
		if (this.datas != null) {
			this.datas.clear();
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Depends on setDatas having run; the ListView passes only positions below getCount.
		return datas.get(position);
	}

	public List<JSONObject> getDatas() {
		return datas;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the row's position.
		return position;
	}

	/**
	 * @param callback
	 *            设置回调函数，用于处理View内各个组件的事件
	 */
	public void setICallback(ICallback callback) {
		this.callback = callback;
	}

	private class ItemHolder {
		public TextView companyname;
		public TextView quotaprice;
		public TextView quotadiscount;
		public ImageView selicon;
	}
}
