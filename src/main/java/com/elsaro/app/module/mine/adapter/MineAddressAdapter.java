/*
 * Shows a list of address JSON objects. Each row shows the consignee, an address line built from
 * province, city, district and street, and the mobile number. A default address gets a red marker
 * rendered through HTML. Taps on the right-hand area of a row are passed to a registered listener
 * with the row position. setDatas first passes the new list to an optional callback and then
 * refreshes the list.
 */
package com.elsaro.app.module.mine.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

import java.util.List;

public class MineAddressAdapter extends BaseAdapter {
	private Context myContext; // 上下文
	private List<JSONObject> datas;
	private ICallback callback;
	private onRightItemClickListener mListener;
	
	public MineAddressAdapter(Context context) {
		myContext = context;
	}

	@Override
	public int getCount() {
		return this.datas == null ? 0 : this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JSONObject obj = (JSONObject) getItem(position);
		obj.getString("CUID");
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(myContext).inflate(R.layout.mine_address_item, null);
			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = convertView.findViewById(R.id.item_right);
			holder.consignee = (TextView) convertView.findViewById(R.id.mine_address_consignee);
			holder.district = (TextView) convertView.findViewById(R.id.mine_address_district);
			holder.address = (TextView) convertView.findViewById(R.id.mine_address_address);
			holder.mobile = (TextView) convertView.findViewById(R.id.mine_address_phone);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.location = position;
		// A new listener is attached on every bind so it captures the current position rather than
		// the one the recycled view first had; mListener must be set before any tap.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onRightItemClick(v, position);
			}
		});
		
		holder.consignee.setText(obj.getString("CONSIGNEE"));
		String province = obj.getString("PROVINCE_NAME"),
				city = obj.getString("CITY_NAME"),
				disrict = obj.getString("DISTRICT_NAME");
		// Parts are joined with no separator, and a missing field appears as the text "null"
		// through string concatenation.
		String addr = province + city + disrict + obj.getString("ADDRESS");
		if(obj.getBooleanValue("DEFAULT")){
			 addr += "   <font color='#FF0000'>[默认地址]</font>";
		}
		// fromHtml is needed to render the font tag, and it also parses the address text itself as
		// HTML.
		holder.address.setText(Html.fromHtml(addr));
		holder.mobile.setText(obj.getString("MOBILE"));
		return convertView;
	}
	
	public void setDatas(List<JSONObject> datas){
		this.datas = datas;
		// The callback gets the new list, which may be null, before the view refreshes.
		if(callback != null){
			callback.onCallback(this.datas);
		}
		this.notifyDataSetChanged();
	}
	
	public void setICallback(ICallback callback){
		this.callback = callback;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener){
		this.mListener = listener;
	}

	private class ItemHolder {
		private int location;
		RelativeLayout item_left;
		View item_right;
		private TextView consignee;
		private TextView district;
		private TextView address;
		private TextView zipcode;
		private TextView mobile;
	}
	/**
	 * Receives taps on a row's right-hand view together with that row's position.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
}
