/*
 * Renders claim records as rows showing loss date, amount paid, risk type, liability, driver and
 * claim status. setDatas copies the JSON array and notifies the list. getView then formats each
 * record, reading fixed upper-case keys. Each row's child views are cached in an ItemHolder kept
 * as its tag.
 */
package com.elsaro.app.module.ensurancerecord.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

import java.util.ArrayList;
import java.util.List;

public class EnsuranceRecordListAdapter extends BaseAdapter {

	public final static int TYPE_NORMAL = 1;
	private Context myContext;
	/**
	 * Null until setDatas is first called; getCount reports zero rows then.
	 */
	private List<JSONObject> datas;

	private ICallback callback;

	public EnsuranceRecordListAdapter(Context context) {
		myContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater myInflater = LayoutInflater.from(myContext);
		ItemHolder holder = new ItemHolder();
		// A new row is inflated and its six text views are looked up once; recycled rows read them
		// back from the tag.
		if (convertView == null) {
			convertView = myInflater.inflate(
					R.layout.ensurance_record_list_item, null);
			holder = new ItemHolder();
			holder.damagedate= (TextView) convertView.findViewById(R.id.ensurance_record_item_damagedate);
			holder.sumpaid= (TextView) convertView.findViewById(R.id.ensurance_record_item_sumpaid);
			holder.risktype= (TextView) convertView.findViewById(R.id.ensurance_record_item_risktype);
			holder.indemnityduty= (TextView) convertView.findViewById(R.id.ensurance_record_item_indemnityduty);
			holder.drivername= (TextView) convertView.findViewById(R.id.ensurance_record_item_drivername);
			holder.claimstatus= (TextView) convertView.findViewById(R.id.ensurance_record_item_claimstatus);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		JSONObject obj = (JSONObject) getItem(position);
		
		// Keeps the first ten characters, so a value like yyyy-MM-dd HH:mm:ss shows as yyyy-MM-dd;
		// shorter values show blank rather than a partial date.
		if(obj.getString("DAMAGEDATE").length() >= 10){
			holder.damagedate.setText(obj.getString("DAMAGEDATE").substring(0, 10));	//只取10位，保留年月日，去掉时分秒
		}else{
			holder.damagedate.setText("");
		}
		//去掉赔付金额的小数部分
		if(obj.getString("SUMPAID").indexOf(".") >= 0){
		// Cuts the text at the first dot, so "1200.75" shows as "￥1200": the fraction is dropped,
		// not rounded.
		holder.sumpaid.setText("￥" + obj.getString("SUMPAID").substring(0, 
				obj.getString("SUMPAID").indexOf(".")));
		}else{
			holder.sumpaid.setText("￥" + obj.getString("SUMPAID"));
		}
		holder.risktype.setText(obj.getString("RISKTYPE"));
		holder.indemnityduty.setText(obj.getString("INDEMNITYDUTY"));
		holder.drivername.setText(obj.getString("DRIVERNAME"));
		// A record whose trimmed VALIDSTATUS is "撤销" shows that word; any other record shows its
		// trimmed CLAIMSTATUS.
		if(obj.getString("VALIDSTATUS").trim().equalsIgnoreCase("撤销")){
			holder.claimstatus.setText(obj.getString("VALIDSTATUS").trim());
		}else{
			holder.claimstatus.setText(obj.getString("CLAIMSTATUS").trim());
		}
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

		// Makes the ListView query getCount and getView again for the new rows.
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
		public TextView damagedate;
		public TextView sumpaid;
		public TextView risktype;
		public TextView indemnityduty;
		public TextView drivername;
		public TextView claimstatus;
	
	}
}
