/*
 * Shows the contents of one chosen category: an optional advert wall above a grid of
 * sub-categories. setDatas reads two arrays from a JSON object. ADVERT becomes one image view per
 * entry for the AdvertWall, which is hidden when the array is missing or empty. CATEGORY feeds the
 * grid adapter. Tapping a grid cell opens ShopAct with that sub-category's id and name in a
 * Bundle, so the view's context must be an Activity.
 */
package com.elsaro.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.view.AdvertWall;
import com.elsaro.app.module.shop.activity.ShopAct;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.util.ArrayList;

public class ShopCategoryRightList extends FrameLayout implements
		AdapterView.OnItemClickListener {

	private MyAdapter adapter;

	/**
	 * Used both to inflate the layout and for the Activity cast in onItemClick.
	 */
	private Context context;
	private GridView gridView;
	private AdvertWall advertWall;

	public ShopCategoryRightList(Context context) {
		this(context, null);
	}

	public ShopCategoryRightList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {

		// Inflating with this view as parent makes the layout's views children of this
		// FrameLayout, which is why the findViewById calls below find them.
		LayoutInflater.from(context).inflate(
				R.layout.shop_category_rightlist_view, this);
		advertWall = (AdvertWall) this.findViewById(R.id.shop_category_rightlist_adver);
		gridView = (GridView) this.findViewById(R.id.shop_category_rightlist_gridview);

		adapter = new MyAdapter(context);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns null only when the adapter's array is null. Otherwise the cast needs
		// every CATEGORY element to be a JSON object.
		JSONObject jo = (JSONObject) adapter.getItem(position);
		if (jo != null) {
			Bundle bundle = new Bundle();
			// Bundle keys are case-sensitive, so "cat_name" (a one-element list holding CAT_ID)
			// and "Cat_Name" (the display name) are separate entries.
			ArrayList<String> catList = new ArrayList<String>();
			catList.add(jo.getString("CAT_ID"));
			bundle.putStringArrayList("cat_name", catList);
			bundle.putString("Cat_Name", jo.getString("CAT_NAME"));
			ActivityHelper.toAct((Activity) context, ShopAct.class, bundle);
		}
	}

	/**
	 * datas itself must not be null, but either array may be absent.
	 */
	public void setDatas(JSONObject datas) {

		JSONArray jImg = datas.getJSONArray("ADVERT");

		// The images are handed to the wall before it is made visible.
		if (jImg != null && !jImg.isEmpty()) {
			setAdvert(jImg);
			advertWall.setVisibility(View.VISIBLE);
		} else {
			advertWall.setVisibility(View.GONE);
		}

		JSONArray ja = datas.getJSONArray("CATEGORY");

		if (ja != null) {
			adapter.setDatas(ja);
		} else {
			// A missing CATEGORY array clears the grid rather than keeping the previous category's
			// cells.
			adapter.setDatas(new JSONArray());
		}

	}

	private void setAdvert(JSONArray jImg) {
		if (jImg != null) {
			ArrayList<View> datas = new ArrayList<View>();
			for (int i = 0; i < jImg.size(); i++) {
				JSONObject jo = jImg.getJSONObject(i);
				ImageView imageView = new ImageView(getContext());
				// Each IMG_URL is treated as a path and prefixed with the image server context.
				// The loop builds one ImageView per entry, so three adverts give three views
				// passed to the wall.
				ImageReq req = new ImageReq(imageView, EnvMgr.getImageServerCtx()
						+ jo.getString("IMG_URL"));
				// This drawable is shown in place of the advert when the image request fails.
				req.setFailedBitmap(R.drawable.ico_no_picture);
				ImageUtils.get(getContext(), req);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(ps);
				datas.add(imageView);

			}

			// The whole list of views is handed over in one call, after the loop has finished.
			advertWall.setData(datas);
		}
	}

	class MyAdapter extends BaseAdapter {

		private JSONArray datas = new JSONArray();
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public void setDatas(JSONArray datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.shop_category_rightlist_item, null);

				holder.img = (ImageView) convertView
						.findViewById(R.id.shop_category_right_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.shop_category_right_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject obj = datas.getJSONObject(position);
			holder.title.setText(obj.getString("CAT_NAME"));

			// CAT_IMG is a path appended to the image server context. A new ImageReq is issued on
			// every bind, including for recycled cells, so a reused cell reloads the image for its
			// new position.
			String url = EnvMgr.getImageServerCtx() + obj.getString("CAT_IMG");

			ImageReq req = new ImageReq(holder.img, url);
			ImageUtils.get(context, req);

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView title;
		}

	}

}
