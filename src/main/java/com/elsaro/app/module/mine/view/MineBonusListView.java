/*
 * Shows the user's bonuses as a list of groups keyed by the TYPECLASSNAME field, each row holding
 * a stack of bonus entries that can be expanded and collapsed. refreshData sends a GET request
 * whose reply reaches handler; onInit passes the result array to the optional callback, then
 * initData builds one JSONObject per class name with its BONUS_LIST and gives them to
 * GroupAdapter. The adapter delegates row binding to getGroupItemView, which rebuilds the child
 * entries through addChildView. Each row shows its first two entries until its overplus view is
 * tapped; clickListener then calls showChildView, which toggles the row's GroupHolder.show flag.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.DateUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MineBonusListView extends ListView{
	/**
	 * Created by initView in both constructors; initData and getGroupItemView rely on it being set
	 * before any data arrives.
	 */
	protected GroupAdapter groupAdapter;
	/**
	 * Tag set on the request in refreshListData and matched by handler to route the reply to
	 * onInit.
	 */
	protected static final int WHAT_INIT = 1;
	public MineBonusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public MineBonusListView(Context context) {
		super(context);
		initView();
	}
	
	
	protected void initView(){
		groupAdapter = new GroupAdapter();
		setAdapter(groupAdapter);
	}
	
	
	
	/**
	 * Recycled rows keep their holder; holder.show is reset to collapsed when the view is bound to
	 * a different position.
	 */
	protected View getGroupItemView(int position, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_group_item, null);
			holder.groupName = (TextView) convertView.findViewById(R.id.bonus_group_name);//优惠券名称
			holder.childCount = (TextView) convertView.findViewById(R.id.bonus_group_child_count);//优惠券数量
			holder.overplusNum = (TextView) convertView.findViewById(R.id.bonus_over_plus_num_view);
			holder.overView = convertView.findViewById(R.id.overplus_view);
			holder.overView.setOnClickListener(clickListener);
			holder.overView.setVisibility(View.GONE);
			holder.expandView = (FontAwesomeText) convertView.findViewById(R.id.bonus_expander);//图标
			holder.childLayout = (LinearLayout) convertView.findViewById(R.id.child_layout);
			holder.show = false;
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
			
		}
		// Points the overplus view back at this row's holder so the shared clickListener gets the
		// holder for the row that was tapped.
		holder.overView.setTag(holder);
		if (holder.position != position) {
			holder.show = false;
		}
		holder.position = position;
		JSONObject object = (JSONObject)groupAdapter.getItem(position);
		List<JSONObject> childDatas = (List<JSONObject>) object.get("BONUS_LIST");
		// Child rows are rebuilt on every bind, using the current show flag so the hidden entries
		// match the label set below.
		addChildView(holder.childLayout, childDatas, holder.show);
		holder.groupName.setText(object.getString("TYPECLASSNAME"));
		if (childDatas != null) {
			holder.childCount.setText(childDatas.size() + "张");
			// Count of entries beyond the first two; for example 5 bonuses give left = 3 and show
			// the overplus view labelled "查看其它3张券", while 2 or fewer give left <= 0 and hide it.
			holder.left = childDatas.size()- 2;
			if (holder.left > 0) {
				holder.overView.setVisibility(View.VISIBLE);
			}else{
				holder.overView.setVisibility(View.GONE);
			}
			
			holder.overplusNumText = "查看其它"+holder.left+"张券";
			if (!holder.show) {
				holder.overplusNum.setText(holder.overplusNumText);
			}else{
				holder.overplusNum.setText("收起");
			}
		}
		
		return convertView;
	}
	
	private class GroupAdapter extends BaseAdapter {

		/**
		 * Each element holds TYPECLASSNAME and BONUS_LIST as built by initData; it stays null
		 * until the first load, so getCount returns 0.
		 */
		private List<JSONObject> groupData;
		public void setDatas(List<JSONObject> groupData) {
			this.groupData = groupData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groupData == null ? 0 : groupData.size();
		}

		@Override
		public Object getItem(int position) {
			return groupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getGroupItemView(position, convertView, parent);
		}

	}
	
	/**
	 * Replaces the layout's children with one inflated row per entry; on null or empty data it
	 * returns without touching parent.
	 */
	private synchronized void addChildView(LinearLayout parent, List<JSONObject> datas, boolean show){
		if(datas == null || datas.size() <= 0){
			return;
		}
		if (parent.getChildCount() != 0) {
			parent.removeAllViews();
		}
		View view;
		int size = datas.size();
		for(int i = 0; i < size; i++){
			final JSONObject data = datas.get(i);
			view = LayoutInflater.from(getContext()).inflate(R.layout.mine_bonus_list_child_item, null);
			ImageView iconImg = (ImageView) view.findViewById(R.id.bonus_img);
			TextView bonusName = (TextView) view.findViewById(R.id.bonus_name_view);
			TextView bonusNote = (TextView) view.findViewById(R.id.bonus_note_view);
			TextView bonusDate = (TextView) view.findViewById(R.id.bonus_date_view);
			View activeView = view.findViewById(R.id.bonus_use_view);
			// A non-blank PATH shows the use button, which hands both the path and the whole entry
			// to JSMgr.toAct.
			final String path = data.getString("PATH");
			if (StringUtils.isNotBlank(path)) {
				activeView.setVisibility(View.VISIBLE);
				activeView.setClickable(true);
				activeView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JSMgr jsMgr = new JSMgr(getContext());
						jsMgr.toAct(path, data);
					}
				});
			}else{
				activeView.setVisibility(View.GONE);
			}
			
			
			// times arrive in seconds
			String timeRangeText = "";
			// getLongValue yields 0 for a missing field, so if either bound is absent the range
			// stays empty and only the label prefix is shown.
			long startTime = data.getLongValue("USE_START_TIME");
			long endTime = data.getLongValue("USE_END_TIME");
			if (startTime > 0 && endTime > 0) {
				timeRangeText += DateUtils.getDate(startTime * 1000) + "~" + DateUtils.getDate(endTime * 1000);
			}
			bonusDate.setText("有效期："+timeRangeText);
			
			String imgSrc = data.getString("BONUS_IMG");
			if (StringUtils.isNotBlank(imgSrc)) {
				// Relative image paths are prefixed with the image server context, so "/a.png"
				// becomes that context followed by "/a.png"; absolute http and https URLs are used
				// as given.
				if (!imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")) {
					imgSrc = EnvMgr.getImageServerCtx()+imgSrc;
				}
				ImageReq imgReq = new ImageReq(iconImg, imgSrc);
				imgReq.setFailedBitmap(R.drawable.ico_err_picture);
				ImageUtils.get(getContext(), imgReq);
			}
			bonusName.setText(data.getString("TYPE_NAME"));
			bonusNote.setText(data.getString("NOTE"));
			
			
			// Indexes 0 and 1 are always visible; later entries are visible only while the group
			// is expanded.
			if(i >= 2 && !show){
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
			parent.addView(view);
		}
	}
	/**
	 * One listener is shared by every row's overplus view; it depends on the holder tag set in
	 * getGroupItemView.
	 */
	private OnClickListener clickListener = new OnClickListener() {
			
		@Override
		public void onClick(View v) {
			GroupHolder holder = (GroupHolder) v.getTag();
			showChildView(holder);
		}
	};
	
	public void refreshData() {
		refreshListData();
	}
	
	private void refreshListData(){
		Map<String, String> params = new HashMap<String, String>();
		// The request sends no parameters, and caching is turned off so every refresh goes to the
		// server.
		String url = EnvMgr.getAppCtx() + "/UserAction/auth/findUserBonusList.do";
		HttpReq req = new HttpReq(url);
		req.setShouldCache(false);
		req.setWhat(WHAT_INIT);
		HttpUtils.get(getContext(), req, handler);
	}
	
	protected Handler handler = new Handler() {
		// Reads the response and params strings from the message bundle, parses both as JSON and
		// dispatches on msg.what.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String s = msg.getData().getString("response");
			String p = msg.getData().getString("params");
			JSONObject rs = JSONObject.parseObject(s);
			JSONObject params = JSONObject.parseObject(p);
			switch (msg.what) {
			case WHAT_INIT:
				onInit(rs, params);
				break;
			}
		};
	};
	
	protected void onInit(JSONObject jo, JSONObject params) {
		// The callback receives the raw result array before it is grouped; on failure the server's
		// msg text is shown as a toast.
		if (jo.getBooleanValue("success")) {
			JSONArray datas = jo.getJSONArray("result");
			if (callback != null) {
				callback.onCallback(datas);
			}
			initData(datas);
		} else {
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Grouping uses a HashMap keyed by class name, so group order follows the map's iteration
	 * rather than the response, while entries inside a group keep response order; when datas is
	 * null the adapter keeps its previous data.
	 */
	private void initData(JSONArray datas){
		List<JSONObject> groupData = new ArrayList<JSONObject>();
		if (datas != null) {
			int className;
			HashMap<String,List<JSONObject>> map = new HashMap<String, List<JSONObject>>();
			for (int i = 0; i < datas.size(); i++) {
				JSONObject object = datas.getJSONObject(i);
				className = object.getIntValue("TYPE_CLASS");
				String groupType = object.getString("TYPECLASSNAME");
				List<JSONObject> child = map.get(groupType);
				if (child == null) {
					child = new ArrayList<JSONObject>();
					map.put(groupType, child);
				}
				child.add(object);
			}
			JSONObject data;
			List<JSONObject> items;
			Iterator<String> it = map.keySet().iterator();
			while(it.hasNext()){
				data = new JSONObject();
				String groupType = it.next();
				data.put("TYPECLASSNAME", groupType);
				items = map.get(groupType);
				data.put("BONUS_LIST", items);
				groupData.add(data);
			}
			groupAdapter.setDatas(groupData);
		}
	}
	
	/**
	 * Toggles one row directly on its views with no adapter refresh: expanding shows every child
	 * and sets the label to "收起", and collapsing hides children past index 1 and restores
	 * overplusNumText.
	 */
	public void showChildView(GroupHolder holder){
		boolean show = holder.show;
		LinearLayout layout = holder.childLayout;
		TextView overplusNum = holder.overplusNum;
		if (layout != null) {
			if (!show) {
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
					view.setVisibility(View.VISIBLE);
				}
				if (overplusNum != null) {
					overplusNum.setText("收起");
				}
				holder.show = true;
			}else{
				for (int i = 0; i < layout.getChildCount(); i++) {
					View view = layout.getChildAt(i);
					if (i>1) {
						view.setVisibility(View.GONE);
					}else{
							view.setVisibility(View.VISIBLE);
						}
					}
				if (overplusNum != null) {
					overplusNum.setText(holder.overplusNumText);
				}
				holder.show = false;
			}
		}
	}
	
	/**
	 * Per-row state: position detects recycling, show marks the expanded state, left counts the
	 * hidden entries, and overplusNumText holds the collapsed label.
	 */
	private class GroupHolder{
		TextView groupName;
		TextView childCount;
		View overView;
		TextView overplusNum;
		String overplusNumText;
		FontAwesomeText expandView;
		LinearLayout childLayout;
		int position;
		boolean show;
		int left;
	}
	
	private class ChildHolder{
		TextView bonusDate;
		TextView bonusName;
		TextView bonusNote;
		View activeView;
		ImageView iconImg;
	}
	
	/**
	 * Optional; onInit calls it with the raw result array on each successful load.
	 */
	private ICallback callback;
	
	public void setICallback(ICallback callback){
		this.callback = callback;
	}
}
