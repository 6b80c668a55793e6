/*
 * Shows shop self-help items in an expandable list grouped under named headers, where each group
 * is a JSON object with a "name" and an "items" array. Check state lives in each child's own
 * "isChecked" field, so a child tap flips that field on the caller's objects, and the resulting
 * adapter change passes the whole group list to onDataChangeListener. Scrolling reports the names
 * of the groups at the first and last visible rows, and selectParent jumps to a group by name.
 * Group clicks are consumed, and setDatas expands every group.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SelfHelpItemView extends ExpandableListView implements ExpandableListView.OnGroupClickListener , ExpandableListView.OnChildClickListener , android.widget.AbsListView.OnScrollListener{

	/**
	 * Created once in initView; setDatas swaps its list reference rather than copying the list.
	 */
	private MyAdapter myAdapter;
	/**
	 * Both callbacks are optional and checked for null before use; the data-change one receives
	 * the adapter's current group list.
	 */
	private ICallback onScrollListener,onDataChangeListener;
	
	
	public SelfHelpItemView(Context context) {
		super(context);
		initView();
	}

	public SelfHelpItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		setOnGroupClickListener(this);
		setOnChildClickListener(this);
		// Resolves to the framework AbsListView listener overload because this class implements
		// OnScrollListener; the ICallback overload below only stores a field.
		setOnScrollListener(this);
		setGroupIndicator(null);
		setSelector(android.R.color.transparent);
		setChildDivider(getResources().getDrawable(R.drawable.com_dashed));
		myAdapter = new MyAdapter();
		// Registered before setAdapter so it fires on every notifyDataSetChanged, both from
		// setDatas and from child taps.
		myAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if(onDataChangeListener!=null)onDataChangeListener.onCallback(myAdapter.datas);
				super.onChanged();
			}
		});
		setAdapter(myAdapter);
	}
	
	
	public void setDatas(List<JSONObject> groups){
		myAdapter.setDatas(groups);
		for (int i = 0; i < myAdapter.getGroupCount(); i++) {
			expandGroup(i);
		}
	}
	
	/**
	 * Searches groups linearly by their "name"; when nothing matches, selectIdx stays 0 and the
	 * first group is selected.
	 */
	public void selectParent(String parentName){
		int count = myAdapter.getGroupCount();
		int selectIdx = 0;
		for (int i = 0; i < count; i++) {
			JSONObject group = (JSONObject) myAdapter.getGroup(i);
			if(parentName.equals(group.getString("name"))){
				selectIdx = i;
				break;
			}
		}
		setSelectedGroup(selectIdx);
	}
	
	
	//-------------------统一设置点击---------------------------
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Consuming every group click stops groups from collapsing, so the expansion from setDatas
		// stays in place.
		return true;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Toggles the stored flag, e.g. a child without "isChecked" reads false and becomes true;
		// the following notify redraws the check box and makes the observer report the change.
		JSONObject child = (JSONObject) myAdapter.getChild(groupPosition, childPosition);
		boolean newChecked = !child.getBooleanValue("isChecked");
		child.put("isChecked", newChecked);
		myAdapter.notifyDataSetChanged();
		return false;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Packed positions map flat rows, which mix headers and children, back to group indices;
		// the second lookup uses the last visible row, firstVisibleItem+visibleItemCount-1.
		long exPackedPosition = getExpandableListPosition(firstVisibleItem);
		int packedPositionGroup = ExpandableListView.getPackedPositionGroup(exPackedPosition);
		ExpandableListView.getPackedPositionChild(exPackedPosition);
		exPackedPosition = getExpandableListPosition((firstVisibleItem+visibleItemCount-1));
		int packedPositionGrou2 = ExpandableListView.getPackedPositionGroup(exPackedPosition);
		ExpandableListView.getPackedPositionChild(exPackedPosition);
		if(myAdapter!=null){
			JSONObject group = (JSONObject) myAdapter.getGroup(packedPositionGroup);
			JSONObject group2 = (JSONObject) myAdapter.getGroup(packedPositionGrou2);
			// Passes the top group's name first and the bottom group's name second.
			if(onScrollListener!=null)onScrollListener.onCallback(group.getString("name"),group2.getString("name"));
		}
	}
	
	//--------------------适配数据源------------------------
	
	private class MyAdapter extends BaseExpandableListAdapter{
		private List<JSONObject> datas;


		public void setDatas(List<JSONObject> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}


		@Override
		public int getGroupCount() {
			// A null list, as before the first setDatas, counts as no groups.
			return datas==null?0:datas.size();
		}


		@Override
		public int getChildrenCount(int groupPosition) {
			JSONObject group = datas.get(groupPosition);
			if(group.containsKey("items")){
				JSONArray children = group.getJSONArray("items");
				return children==null?0:children.size();
			}
			return 0;
		}


		@Override
		public Object getGroup(int groupPosition) {
			return datas.get(groupPosition);
		}


		@Override
		public Object getChild(int groupPosition, int childPosition) {
			JSONObject group = datas.get(groupPosition);
			JSONObject child = null;
			if(group.containsKey("items")){
				JSONArray children = group.getJSONArray("items");
				if(children!=null){
					child = children.getJSONObject(childPosition);
				}
			}
			return child;
		}


		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}


		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Packs group and child into one id, e.g. group 2, child 5 gives 2005; ids stay
			// distinct only while each group has fewer than 1000 children, which is what the
			// stable-ids claim below depends on.
			return groupPosition*1000+childPosition;
		}


		@Override
		public boolean hasStableIds() {
			return true;
		}


		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupItemHolder holder = null;
			if(convertView==null){
				holder = new GroupItemHolder();
				holder.groupPosition = groupPosition;
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_selfhelp_item_group, null);
				convertView.setTag(holder);
				holder.textView = (TextView) convertView.findViewById(R.id.shop_selfhelp_item_group_text);
			}else{
				holder = (GroupItemHolder) convertView.getTag();
			}
			JSONObject group = (JSONObject) getGroup(groupPosition);
			holder.textView.setText(group.getString("name"));
			return convertView;
		}


		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildItemHolder holder = null;
			if(convertView == null){
				holder = new ChildItemHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_selfhelp_item_child, null);
				convertView.setTag(holder);
				holder.nameView = (TextView) convertView.findViewById(R.id.shop_selfhelp_item_child_name);
				holder.imgView = (ImageView) convertView.findViewById(R.id.shop_selfhelp_item_child_image);
				holder.priceView = (TextView) convertView.findViewById(R.id.shop_selfhelp_item_child_price);
				holder.checkView = (CheckBox) convertView.findViewById(R.id.shop_selfhelp_item_child_checkview);
			}else{
				holder = (ChildItemHolder) convertView.getTag();
			}
			holder.groupPosition = groupPosition;
			holder.childPosition = childPosition;
			JSONObject data = (JSONObject) getChild(groupPosition, childPosition);
			holder.nameView.setText(data.getString("name")); 
			
			//相对路径的图片加上图片服务器前缀
			String imgSrc = data.getString("icon");
			// A blank icon or an absolute http/https URL is used as is; any other value, e.g.
			// "img/a.png", gets EnvMgr.getImageServerCtx() prepended.
			if(StringUtils.isNotBlank(imgSrc) && !imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")){
				imgSrc = EnvMgr.getImageServerCtx()+imgSrc;
			}
			ImageReq req = new ImageReq(holder.imgView, imgSrc);
			req.setFailedBitmap(R.drawable.ico_no_picture);
			ImageUtils.get(getContext(), req);
			holder.priceView.setText("工时费：￥"+data.getString("price"));
			// Reads the same "isChecked" field that onChildClick toggles, so a child without that
			// key draws unchecked.
			holder.checkView.setChecked(data.getBooleanValue("isChecked"));
			return convertView;
		}


		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	

	/**
	 * Cached on each group view through its tag so rebinding skips the view lookup.
	 */
	private class GroupItemHolder {
		private int groupPosition;
		private TextView textView;
	}
	
	/**
	 * Cached on each child view through its tag; the positions are rewritten on every bind, since
	 * recycled views move between rows.
	 */
	private class ChildItemHolder{
		private int groupPosition;
		private int childPosition;
		private TextView nameView;
		private ImageView imgView;
		private TextView priceView;
		private CheckBox checkView;
	}

	/**
	 * Distinct from the framework setOnScrollListener by parameter type; the callback receives two
	 * group names per scroll event.
	 */
	public void setOnScrollListener(ICallback onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * Called with the adapter's group list each time the adapter reports a data change.
	 */
	public void setOnDataChangeListener(ICallback onDataChangeListener) {
		this.onDataChangeListener = onDataChangeListener;
	}
	
}
