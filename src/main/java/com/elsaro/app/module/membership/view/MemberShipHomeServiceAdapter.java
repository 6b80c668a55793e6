/*
 * List adapter for membership services, where each row shows a service name, a remaining count, an
 * image and a schedule button. setDatas replaces the rows, tells an optional ICallback whether no
 * row has a positive IS_ADJUST, then refreshes the list. Button clicks go to a ListClickListener,
 * which reads the row position from the button tag.
 */
package com.elsaro.app.module.membership.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MemberShipHomeServiceAdapter extends BaseAdapter {

	private Context myContext;
	private ListClickListener mListener;
	public static final int TYPE_NORMAL = 1;
	private int viewType = TYPE_NORMAL;

	public MemberShipHomeServiceAdapter(Context context) {
		this.myContext = context;
	}

	/** 获取数据集List**/
	private List<JSONObject> datas;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater myInflater = LayoutInflater.from(myContext);
		// This holder is discarded when a recycled view supplies its own through the tag.
		ItemHolder holder = new ItemHolder();
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.membership_home_servicelist_item, null);

			holder.itemImage = (ImageView) convertView.findViewById(R.id.memberhip_home_serviceitem_itemimage);
			holder.serviceName = (TextView) convertView.findViewById(R.id.memberhip_home_serviceitem_itemname);
			holder.serviceRemark = (TextView) convertView.findViewById(R.id.memberhip_home_serviceitem_itemremark);
			holder.schedulebtn = (Button) convertView.findViewById(R.id.memberhip_home_serviceitem_schedulebtn);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		JSONObject jo = (JSONObject) getItem(position);
		holder.serviceName.setText(jo.getString("MEMBER_SERVICE_NAME"));
		// Shows the count with a 次 suffix, so 3 becomes 3次; a missing count shows as null次.
		holder.serviceRemark.setText(jo.getString("AVALIABLE_COUNT")+"次");
		
		String img=jo.getString("ITEM_IMG");
		// Relative paths get the web shop base prepended, so a/b.png becomes base/a/b.png; blank
		// or absolute http/https URLs are left unchanged.
		if(StringUtils.isNotBlank(img)&&!img.startsWith("http://")&&!img.startsWith("https://")){
			img=EnvMgr.getWebShopCtx()+"/"+img;
		}
		ImageReq req = new ImageReq(holder.itemImage, img);
		req.setFailedBitmap(R.drawable.ico_err_picture);
		ImageUtils.get(convertView.getContext(), req);
		// ListClickListener casts this position tag back to Integer, so these two lines must stay
		// together.
		holder.schedulebtn.setOnClickListener(mListener);
		holder.schedulebtn.setTag(position);
		return convertView;
	}

	public void Setlistener(ListClickListener listener) {
		this.mListener = listener;
	}

	public void setDatas(JSONArray datas) {
		// append is always false, so existing rows are cleared and replaced; a null array leaves
		// the list empty.
		boolean append = false;
		if (this.datas == null) {
			this.datas = new ArrayList<JSONObject>();
		} else if (!append) {
			this.datas.clear();
		}
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				this.datas.add(datas.getJSONObject(i));
			}
		}
		// For example, IS_ADJUST values 0, 0 and 2 give false, and an empty list gives true.
		boolean allUnable = getBooleanData(this.datas);
		if (callback != null) {
			callback.onCallback(allUnable);
		}

		this.notifyDataSetChanged();
	}

	public void clearDatas() {
		if (datas != null) {
			datas.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if no data has ever been set; callers rely on getCount returning 0 in that case.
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
	 * Turns plain clicks into a callback that knows the row position; the view tag must hold an
	 * Integer.
	 */
	public static abstract class ListClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

		public abstract void myOnClick(int position, View v);
	}

	/**
	 * 判断是否所有服务的IS_ADJUST都不大于0
	 * 
	 * @param datas
	 * @return true:没有任何一项IS_ADJUST大于0，false:至少一项IS_ADJUST大于0
	 */
	private boolean getBooleanData(List<JSONObject> datas) {
		// getIntValue reads a missing IS_ADJUST as 0, which counts as not adjustable.
		for (int i = 0; i < datas.size(); i++) {
			int isAble = datas.get(i).getIntValue("IS_ADJUST");
			
			if (isAble > 0) {
				return false;
			}
			
		}
		return true;
	}

	public interface Callback {

		public void click(View v);

	}

	private class ItemHolder {
		public ImageView itemImage;
		public TextView serviceName;
		public TextView serviceRemark;
		public Button schedulebtn;
	}

	/**
	 * Optional; setDatas skips the notification when it is null.
	 */
	private ICallback callback;

	public void setICallback(ICallback callback) {

		this.callback = callback;

	};

}
