/*
 * Lists a station's bonuses as a nested list view, each row showing a name, an expiry line and an
 * optional check mark. setDatas supplies the bonus array. addCheckData then works out which
 * bonuses apply to the selected services and stores them in the public checkData set, which the
 * rows read to tick their boxes. A row tap passes the tapped bonus and checkData to the check
 * callback, then redraws so any change the callback made to the set appears.
 */
package com.elsaro.app.module.station.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.utils.DateUtils;
import com.welriza.android.common.widget.list.NestListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StationBounsListView extends NestListView implements
		AdapterView.OnItemClickListener {

	private JSONObject data;
	private JSONArray datas = new JSONArray();
	private MyAdapter adapter;
	private ICallback checkCallback;
	/**
	 * Public and live: other views read and change this same set, and getView checks membership in
	 * it on every redraw.
	 */
	public Set<JSONObject> checkData = new HashSet<JSONObject>();

	class Holder {
		private CheckBox checkBox;
		private TextView name;
		private TextView useTime;
		private View checkView;
		private int position;
	}

	public StationBounsListView(Context context) {
		super(context);
		initView();
	}

	public StationBounsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		adapter = new MyAdapter();
		setDividerHeight(0);
		this.setAdapter(adapter);

	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds checkData: for each given service, the first bonus whose USE_SERVICE_ID contains
	 * its SERVICE_ITEM_ID is checked. adapter.show ends up true when any bonus was checked.
	 */
	public void addCheckData(Set<JSONObject> obj) {
		// A null service set, or no bonus data, clears every check and hides the check column.
		if (obj != null && datas != null && datas.size() != 0) {
			checkData.clear();
			for (JSONObject object : obj) {
				int serviceId = object.getIntValue("SERVICE_ITEM_ID");
				for (int i = 0; i < datas.size(); i++) {
					JSONObject bouns = datas.getJSONObject(i);
					// contains is given a boxed int, so it matches only when the list elements are
					// Integer values equal to the service ID.
					List<Integer> itemsIds = (List<Integer>) bouns
							.get("USE_SERVICE_ID");
					// Example: for service ID 3 and bonuses [{USE_SERVICE_ID:[1,2]},
					// {USE_SERVICE_ID:[3]}], the first misses, the second is added and the loop
					// breaks. So each service checks at most one bonus, and two services matching
					// the same bonus leave a single entry.
					if (itemsIds.contains(serviceId)) {
						checkData.add(bouns);
						adapter.show = true;
						this.setClickable(true);
						// Item clicks are enabled once any match is found, and the listener stays
						// registered after that.
						this.setOnItemClickListener(this);
						break;
					} else {
						adapter.show = false;
					}
				}

			}
			// Recomputed after the loop, so per-iteration changes to show do not matter: the check
			// column shows exactly when at least one bonus was checked.
			adapter.show = !checkData.isEmpty();
			this.setClickable(false);
		} else {
			checkData.clear();
			adapter.show = false;
			this.setClickable(false);
		}
		adapter.notifyDataSetChanged();
	}

	public void setCheckCallBack(ICallback callback) {
		this.checkCallback = callback;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Controls whether each row's check area is visible, and applies to every row alike.
		 */
		public boolean show = true;

		@Override
		public int getCount() {
			// A null array from setDatas shows an empty list instead of failing.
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

			JSONObject obj = (JSONObject) getItem(position);
			Holder holder = null;
			// Recycled rows reuse the Holder stored in the view's tag to skip repeated view
			// lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.station_bouns_item, null);

				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box);
				holder.checkView = convertView.findViewById(R.id.check_view);
				holder.name = (TextView) convertView
						.findViewById(R.id.station_bouns_name);
				holder.useTime = (TextView) convertView
						.findViewById(R.id.station_bouns_use_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (show) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			if (checkData.contains(obj)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.name.setText(obj.getString("TYPE_NAME"));
			String time = DateUtils
					.getDate((obj.getLongValue("USE_END_TIME") * 1000));
			holder.useTime.setText("有效期至："+
					time);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Selection itself is left to checkCallback. This view only redraws afterwards.
		JSONObject obj = (JSONObject) adapter.getItem(position);
		if (checkCallback != null) {
			checkCallback.onCallback(obj, checkData);
		}
		adapter.notifyDataSetChanged();

	}
}
