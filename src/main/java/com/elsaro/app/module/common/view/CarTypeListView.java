/*
 * Loads the car types of one brand and lists them grouped by manufacturer. Each group row shows
 * the manufacturer name above a nested grid of type tiles, and each tile can have an image.
 * refreshData empties the list, remembers the brand, drops the current Handler and requests the
 * types for the brand's CUID. The new Handler ignores messages that reach any older instance, so
 * replies for a previous brand are thrown away. Tapping a tile calls the ICallback with this view,
 * the tile's object, the brand and the tile's position.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.grid.NestGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CarTypeListView extends ListView implements OnItemClickListener {
	private static final int WHAT_GETTYPES = 1;
	private Handler handler;
	private ListAdapter listAdapter;
	private JSONObject carBrand;
	/**
	 * Called when a type tile is tapped; while it is null, taps are ignored.
	 */
	private ICallback girdItemClick;
	public void setGirdItemClick(ICallback girdItemCallback) {
		this.girdItemClick = girdItemCallback;
	}
	public CarTypeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public CarTypeListView(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context context){
		this.setDividerHeight(1);
		this.setFocusable(false);// 使listView内部的格子获得焦点
		this.setClickable(false);
		LinearLayout emptyView=(LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.widget_list_emptyview,
				null);
		// Starts hidden; ListView shows or hides its empty view depending on whether the adapter
		// has rows.
		emptyView.setVisibility(View.GONE);
		this.setEmptyView(emptyView);
		listAdapter=new ListAdapter();
		this.setAdapter(listAdapter);
	}
	public void refreshData(JSONObject carBrand) {
		// The previous brand's rows are dropped at once; the new brand's types appear when the
		// response arrives.
		listAdapter.setDatas(new ArrayList<JSONObject>());
		this.carBrand=carBrand;
		// Resetting the field makes getMyHandler build a fresh instance for this request. A reply
		// still pending for the previous brand reaches the old instance, fails the identity check
		// in handleMessage and is dropped.
		handler = null;
		getCarTypes(carBrand.getString("CUID"));
	}
	
	private void getCarTypes(String brandId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("brandId", brandId);
		HttpReq req = new HttpReq(new StringBuilder()
				.append(EnvMgr.getAppCtx())
				.append("/CarAction/getTypes.do?")
				.toString(), params);
		req.setWhat(WHAT_GETTYPES);
		req.setParams(params);
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	private Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only the instance currently stored in the field may update the list; see
					// refreshData.
					if (this != handler) {
						return;
					}
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETTYPES:
						setTypes(jo);
						break;
					default:
						break;
					}
				}
			};
		}
		return handler;
	}

	private void setTypes(JSONObject jo) {
		List<JSONObject> datas=new ArrayList<JSONObject>();
		if (jo.getBooleanValue("success")) {
			JSONArray array = jo.getJSONArray("result");
			// Rows are grouped by MANUFACTURER. Results with manufacturers X, Y, X become a group
			// X holding the first and third rows and a group Y holding the second. A missing
			// manufacturer forms its own null-keyed group.
			Map<String,List<JSONObject>> dataMap=new HashMap<String,List<JSONObject>>();
			for (int i = 0; i < array.size(); i++) {
				JSONObject object = array.getJSONObject(i);
				String carBrand=object.getString("MANUFACTURER");
				List<JSONObject> list=dataMap.get(carBrand);
				if(list==null){
					list=new ArrayList<JSONObject>();
					dataMap.put(carBrand, list);
				}
				list.add(object);
			}
			// Groups appear in HashMap iteration order, which need not match the order of the
			// reply. Each group is a new object with MANUFACTURER and a "content" list of its
			// types.
			for (String car : dataMap.keySet()) {
				JSONObject data=new JSONObject();
				data.put("MANUFACTURER", car);
				List<JSONObject> items=dataMap.get(car);
				data.put("content", items);
				datas.add(data);
			}
			// On failure nothing changes, so the list stays empty.
			listAdapter.setDatas(datas);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		// The parent is the nested grid of one group, so this is the tile's own JSONObject. The
		// position counts within that grid, not across the whole list.
		JSONObject object=(JSONObject) ((Adapter)parent.getAdapter()).getItem(position);
		if(object!=null&&girdItemClick!=null){
			girdItemClick.onCallback(this, object, carBrand, position);
		}
	}
	private class ListAdapter extends BaseAdapter {
		private List<JSONObject> datas;

		public void setDatas(List<JSONObject> data) {
			// A null list keeps the current rows but still notifies, so the list redraws without
			// change.
			if (data != null) {
				this.datas = data;
			}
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
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = LayoutInflater.from(CarTypeListView.this.getContext()).inflate(
						R.layout.common_car_type, null);
				holder.groupView=(TextView) convertView.findViewById(R.id.car_type_name);
				holder.gridView=(NestGridView) convertView.findViewById(R.id.car_type_content);
				holder.gridView.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}

			// Records which group this recycled row now shows.
			holder.groupPosition = position;
			JSONObject object=(JSONObject) this.getItem(position);
			List<JSONObject> contents=(List<JSONObject>) object.get("content");
			holder.groupView.setText(object.getString("MANUFACTURER"));
			// A new GridAdapter is built on every bind, so a recycled row never shows tiles left
			// over from its previous group.
			GridAdapter adapter=new GridAdapter(CarTypeListView.this.getContext(),contents);
			holder.gridView.setAdapter(adapter);
			// Tile taps in every group go to this view's onItemClick.
			holder.gridView.setOnItemClickListener(CarTypeListView.this);
			return convertView;
		}
	}

	private class GridAdapter extends BaseAdapter{
		private List<JSONObject> contents;
		private Context context;
		public GridAdapter(Context context,List<JSONObject> contents) {
			super();
			this.context=context;
			this.contents = contents;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contents==null?0:contents.size();
		}

		@Override
		public Object getItem(int position) {
			return contents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if(convertView==null){
				holder=new ChildHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.common_cartype_item, null);
				holder.typeImg=(ImageView) convertView.findViewById(R.id.icon);
				holder.typeName=(TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			}else{
				holder=(ChildHolder) convertView.getTag();
			}
			
			JSONObject object=(JSONObject)this.getItem(position);
			String image=object.getString("IMG");
			// A blank IMG hides the image. Otherwise the image is loaded from the image server
			// root plus IMG, and a fixed error picture is shown if the load fails.
			if(StringUtils.isNotBlank(image)){
				holder.typeImg.setVisibility(View.VISIBLE);
				ImageReq req = new ImageReq(holder.typeImg, 
						new StringBuilder()
								.append(EnvMgr.getImageServerCtx()).append(image).toString());
				req.setFailedBitmap(R.drawable.ico_err_picture);
				ImageUtils.get(context, req);
			}else{
				// Hiding is needed because a recycled tile may still hold the image of an earlier
				// type.
				holder.typeImg.setVisibility(View.GONE);
			}
			holder.typeName.setText(object.getString("LABEL_CN"));
			return convertView;
		}
		
	}

	private class GroupHolder {
		TextView groupView;
		NestGridView gridView;
		int groupPosition;
	}
	private class ChildHolder{
		ImageView typeImg;
		TextView typeName;
	}
}
