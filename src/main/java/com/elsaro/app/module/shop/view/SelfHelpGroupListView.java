/*
 * Shows service groups as an always-expanded two-level list whose child rows carry a check box,
 * and keeps the chosen child JSON objects in checkData. setDatas fills the inner adapter, which
 * rebuilds parallel group and child arrays and seeds checkData either from each item's "selected"
 * flag or from a given selection; the outer view then expands every group. Tapping a child toggles
 * its membership in checkData and rebinds the rows, and getChildView reads checkData to set each
 * box. The isAllService flag picks which name and hint fields both row types show, and an optional
 * callback receives taps on a child's title area.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.widget.list.NestExpandListView;

import java.util.Map;

/**
 *内容：自助下单服务选择控件
 */ 
public class SelfHelpGroupListView extends NestExpandListView{
	/**
	 * Single adapter created in init(); each setDatas call replaces its group and child arrays
	 * wholesale.
	 */
	private MyAdapter myAdapter;
	/**
	 * Selected child objects, shared by the click listener, both adapter setDatas overloads and
	 * getChildView; getCheckData hands out this same live array, and each setDatas clears it.
	 */
	private JSONArray checkData=new JSONArray();
	/**
	 * Read at bind time, so a callback set after rows are drawn only reaches rows bound later.
	 */
	private ICallback callback;
	
	private Map<String,JSONObject> itemIds;
	
	
	/**
	 * When false, groups show groupName2 plus groupHint and children show itemName; when true,
	 * groups show groupName without a hint and children show itemName2 plus hint. Changing it does
	 * not rebind anything, so set it before setDatas.
	 */
	private boolean isAllService=false;//是否是全部服务
	
	private Context context;
	public SelfHelpGroupListView(Context context) {
		this(context,null);
	}
	public SelfHelpGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be stored before init(), because MyAdapter builds its LayoutInflater from this
		// field when init() creates it.
		this.context = context ;
		init();
	}
	
	private void init(){
		setDivider(null);
		setGroupIndicator(null);
		setVerticalScrollBarEnabled(false);
		myAdapter=new MyAdapter();
		setAdapter(myAdapter);
		setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Finds the tapped object through the parallel child array; membership uses
				// List.contains, so any object equal to a stored one counts as selected.
				JSONObject jo=myAdapter.getChild().getJSONArray(groupPosition).getJSONObject(childPosition);
				if(!checkData.contains(jo))
					checkData.add(jo);
				else if(checkData.contains(jo))
					checkData.remove(jo);
				myAdapter.notifyDataSetChanged();
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});
		
		setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click stops groups from collapsing, which keeps the
				// expansion done in setDatas in place.
				return true;
			}
		});
	}
	
	public void setDatas(JSONArray json){
		myAdapter.setDatas(json);
		// Expands after the adapter reloads so that every group opens, new ones included; the
		// count comes from the freshly built group array.
		for (int i=0;i<myAdapter.getGroupCount();i++) {
			expandGroup(i);
		}
	}
	
	public void setDatas(JSONArray json,JSONArray select){
		myAdapter.setDatas(json,select);
		// Same expansion as the one-argument overload, run after the given selection has been
		// applied.
		for (int i=0;i<myAdapter.getGroupCount();i++) {
			expandGroup(i);
		}
	}

	class MyAdapter extends BaseExpandableListAdapter{
		private JSONArray group=new JSONArray();
		private JSONArray child=new JSONArray();
		private LayoutInflater mInflater = LayoutInflater.from(context);
		
		/**
		 * Rebuilds group and child as parallel arrays, with index i in both taken from json entry
		 * i; a missing "items" leaves a null slot that getChildrenCount reports as zero children.
		 * Items whose "selected" flag is true start checked via dufaultSelect.
		 */
		public void setDatas(JSONArray json){
			checkData.clear();
			group=new JSONArray();
			child=new JSONArray();
			if(json!=null){
				for (int i = 0; i < json.size(); i++) {
					JSONObject jo=json.getJSONObject(i);
					group.add(jo.getJSONObject("group"));
					JSONArray ja=jo.getJSONArray("items");
					child.add(ja);
					
					if(ja!=null){
						for(int j=0;j<ja.size();j++){
							JSONObject j1=ja.getJSONObject(j);
							dufaultSelect(j1);
						}
					}
				}
			}
			notifyDataSetChanged();
		}
		/**
		 * Same rebuild, but an item starts checked only if select contains an equal object; select
		 * is read for every item, so it must be non-null whenever any group has items.
		 */
		public void setDatas(JSONArray json,JSONArray select){
			checkData.clear();
			group=new JSONArray();
			child=new JSONArray();
			if(json!=null){
				for (int i = 0; i < json.size(); i++) {
					JSONObject jo=json.getJSONObject(i);
					group.add(jo.getJSONObject("group"));
					JSONArray ja=jo.getJSONArray("items");
					child.add(ja);
					
					if(ja!=null){
						for(int j=0;j<ja.size();j++){
							JSONObject j1=ja.getJSONObject(j);
							if(select.contains(j1))
								checkData.add(j1);
						}
					}
				}
			}
			notifyDataSetChanged();
		}
		
		public MyAdapter(){
		}

		public JSONArray getGroup() {
			return group;
		}

		public void setGroup(JSONArray group) {
			this.group = group;
		}

		public JSONArray getChild() {
			return child;
		}

		public void setChild(JSONArray child) {
			this.child = child;
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null items slot yields 0, so a group entry without an "items" key draws as a
			// header with no rows.
			return child.getJSONArray(groupPosition)!=null?child.getJSONArray(groupPosition).size():0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.getJSONArray(groupPosition)!=null?child.getJSONArray(groupPosition).get(childPosition):null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are bare positions that repeat across groups (the first child of every group is
			// 0), so they are not declared stable.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// Inflates the row and caches its two text views once per new view; recycled views
			// reuse them through the tag.
			if (convertView==null) {
				holder=new GroupViewHolder();
				convertView=mInflater.inflate(R.layout.selfhelp_item_group, null);
				holder.title=(TextView) convertView.findViewById(R.id.selfhelp_item_group_title);
				holder.hint=(TextView) convertView.findViewById(R.id.selfhelp_item_group_title_suffix);
				convertView.setTag(holder);
			}else {
				holder=(GroupViewHolder) convertView.getTag(); 
			}
			JSONObject item=group.getJSONObject(groupPosition);
			if(!isAllService){
				holder.title.setText(item.getString("groupName2"));
				holder.hint.setText(item.getString("groupHint"));
				holder.hint.setVisibility(View.VISIBLE);
			}else{
				holder.title.setText(item.getString("groupName"));
				holder.hint.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.selfhelp_item_child, null);
				holder.title=(TextView) convertView.findViewById(R.id.selfhelp_item_child_title);
				holder.remark=(TextView) convertView.findViewById(R.id.selfhelp_item_child_remark);
				holder.help=(TextView) convertView.findViewById(R.id.selfhelp_item_child_help);
				holder.checkBox=(CheckBox) convertView.findViewById(R.id.selfhelp_item_child_check);
				holder.titleView=convertView.findViewById(R.id.selfhelp_item_child_title_layout);
				holder.divider=convertView.findViewById(R.id.divider_view);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			JSONArray datas = child.getJSONArray(groupPosition);
			final JSONObject jo=datas.getJSONObject(childPosition);
			// Attached only when a callback exists; the listener captures this row's item, and the
			// next bind of a recycled view replaces it.
			if(callback!=null){
				holder.titleView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						callback.onCallback(v, jo);
					}
				});
			}
			
			if(isAllService){
				holder.title.setText(jo.getString("itemName2"));
				holder.remark.setText(jo.getString("hint"));
				holder.remark.setVisibility(View.VISIBLE);
			}else{
				holder.title.setText(jo.getString("itemName"));
				holder.remark.setVisibility(View.GONE);
			}
			
			// Along with the check box, the help view's background switches between two drawables
			// to match the selection.
			if(checkData.contains(jo)){
				holder.checkBox.setChecked(true);
				holder.help.setBackgroundResource(R.drawable.mine_invitationcode_help);
			}else{
				holder.checkBox.setChecked(false);
				holder.help.setBackgroundResource(R.drawable.mine_invitationcode_help2);
			}
			
			//只在每组最后一项下显示分隔线
			if(childPosition==datas.size()-1)
				holder.divider.setVisibility(View.VISIBLE);
			else
				holder.divider.setVisibility(View.GONE);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	class GroupViewHolder{
		TextView title,hint;
	}
	
	class ViewHolder{
		TextView title,remark,help;
		CheckBox checkBox;
		View titleView,divider;
	}

	public ICallback getCallback() {
		return callback;
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}
	
	public JSONArray getCheckData() {
		return checkData;
	}
	
	/**
	 * Adds obj to checkData only when its "selected" value is true; getBooleanValue treats a
	 * missing key as false, and a null obj is skipped.
	 */
	private void dufaultSelect(JSONObject obj){
		if(obj!=null){
			if(obj.getBooleanValue("selected")){
				checkData.add(obj);
			}
		}
	}

	public boolean isAllService() {
		return isAllService;
	}

	public void setAllService(boolean isAllService) {
		this.isAllService = isAllService;
	}
}
