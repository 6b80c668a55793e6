/*
 * Shows the brand's image and a type label above a list of that type's cars, grouped under YEAR_ID
 * headers. refreshData empties the list, loads the brand image when IMG is set, shows the type's
 * LABEL_CN and requests the cars for the type's CUID. The reply reaches a lazily created Handler,
 * which parses it and, on success, gives setCars the rows for the adapter. Row taps are passed on
 * to the listener set from outside.
 */
package com.elsaro.app.module.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("InflateParams")
public class CarView extends FrameLayout implements
		OnItemClickListener {
	private static final int WHAT_GETCARS = 1;
	private ListView myListView;
	private ImageView brandImageView;
	private TextView brandTextView;
	private MyAdapter adapter;
	private Handler handler;
	/**
	 * Receives taps on car rows; while it is null, taps are ignored.
	 */
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public CarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CarView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_car,
				this, true);

		brandImageView = (ImageView) findViewById(R.id.car_brand_icon);
		// Hidden until refreshData finds a non-blank brand IMG.
		brandImageView.setVisibility(View.GONE);
		brandTextView = (TextView) findViewById(R.id.car_brand_text);

		myListView = (ListView) findViewById(R.id.common_cartype_list);
		myListView.setOnItemClickListener(this);

		adapter = new MyAdapter();
		myListView.setAdapter(adapter);
		LinearLayout emptyView=(LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.widget_list_emptyview,
				null);
		// Starts hidden; the ListView shows or hides it depending on whether the adapter has rows.
		emptyView.setVisibility(View.GONE);
		this.myListView.setEmptyView(emptyView);
	}

	public void refreshData(JSONObject carBrand,JSONObject carType) {
		// Cleared first so the previous type's cars are not shown while the new request is
		// pending.
		adapter.setDatas(null);
		String image=carBrand.getString("IMG");
		// A blank IMG hides the icon. Otherwise the icon is loaded from the image server root plus
		// IMG, and a fixed error picture is shown if the load fails.
		if(StringUtils.isNotBlank(image)){
			brandImageView.setVisibility(View.VISIBLE);
			ImageReq req = new ImageReq(brandImageView, 
					new StringBuilder()
							.append(EnvMgr.getImageServerCtx()).append(image).toString());
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(getContext(), req);
		}else{
			brandImageView.setVisibility(View.GONE);
		}
		brandTextView.setText(carType.getString("LABEL_CN"));
		// The type's CUID is sent as "typeId".
		this.getCars(carType.getString("CUID"));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View tagView,
			int position, long id) {
		if(onItemClickListener!=null){
			onItemClickListener.onItemClick(adapterView, tagView, position, id);
		}
	}

	private void getCars(String typeId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("typeId", typeId);
		HttpReq req = new HttpReq(new StringBuilder()
				.append(EnvMgr.getAppCtx())
				.append("/CarAction/getCars.do")
				.toString(), params);
		req.setWhat(WHAT_GETCARS);
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	/**
	 * Built once and reused by every later request, so all replies reach the same instance.
	 */
	private Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETCARS:
						setCars(jo);
						break;
					default:
						break;
					}
				}
			};
		}
		return handler;
	}

	private void setCars(JSONObject jo) {
		List<JSONObject> datas=new ArrayList<JSONObject>();
		// On failure the adapter is left alone; after refreshData it therefore stays empty.
		if (jo.getBooleanValue("success")) {
			JSONArray array = jo.getJSONArray("result");
			for (int i = 0; i < array.size(); i++) {
				JSONObject object = array.getJSONObject(i);
				datas.add(object);
			}
			adapter.setDatas(datas);
		}
	}
	private class MyAdapter extends BaseAdapter {
		private List<JSONObject> datas;

		public void setDatas(List<JSONObject> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(CarView.this.getContext())
						.inflate(R.layout.com_widget_group_list_item, null);
				holder = new ItemHolder();
				holder.groupView = (TextView) convertView.findViewById(R.id.group);
				holder.imageView = (NetworkImageView) convertView.findViewById(R.id.icon);
				holder.textView = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			JSONObject obj = (JSONObject) this.getItem(position);
			obj.getString("IMG");
			// The row icon is always hidden, whatever IMG holds.
			holder.imageView.setVisibility(View.GONE);
			String year=obj.getString("YEAR_ID");
			// A header shows only on the first row of each year. With years [2015, 2015, 2016],
			// rows 0 and 2 show headers and row 1 does not. Rows of the same year must be adjacent
			// in the reply, because only the first one ever gets the header.
			int groupPosition=this.getPositionForGroup(year);
			if(position==groupPosition){
				holder.groupView.setVisibility(View.VISIBLE);
				holder.groupView.setText(year);
			}else{
				holder.groupView.setVisibility(View.GONE);
			}
			holder.textView.setText(obj.getString("LABEL_CN"));
			return convertView;
		}

		/**
		 * Does a linear scan from the top for the first row whose YEAR_ID equals group, returning
		 * -1 if there is none. Calling it once per bound row makes binding cost grow with the list
		 * size.
		 */
		public int getPositionForGroup(String group) {
			for (int i = 0; i < datas.size(); i++) {
				String groupSr = datas.get(i).getString("YEAR_ID");
				if (group.equals(groupSr)) {
					return i;
				}
			}
			return -1;
		}
	}
	private class ItemHolder{
		private TextView groupView;
		private NetworkImageView imageView;
		private TextView textView;
	}
}
