/*
 * Shows coupons in collapsible groups: an outer list has one row per group, and each row embeds a
 * nested list of that group's coupons with its own child adapter. setDatas and addData set each
 * coupon's CHECKED flag by matching its BONUSID against the selected-id list, then hand the groups
 * to the outer adapter. Child rows only read that flag into a check box. Child adapters are cached
 * by group title and position, so a group's collapsed or expanded state survives row recycling and
 * rebinding. Taps on a coupon go to the callback from setICallBack, and taps on a group's overflow
 * bar switch that group between two rows and all rows.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.list.NestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderBonusListView extends ListView {  
  
    private GroupAdapter groupAdapter;  
    /**
     * Child adapters keyed as TITLE + "_" + row position, e.g. "A_0". Entries are created on first
     * bind and not removed anywhere here, so each key keeps its hide state.
     */
    private HashMap<String, ChildAdapter> adapterCollection = new HashMap<String, ChildAdapter>();  
    /**
     * Last group list passed to setDatas; addData re-marks these same objects in place.
     */
    private List<JSONObject> datas;
    /**
     * Selected BONUSID values, replaced by addData and read by both marking passes. Until addData
     * runs it is empty, so setDatas marks every coupon unchecked.
     */
    private List<Integer> choicedId = new ArrayList<Integer>();
    /**
     * Receives the tapped coupon's JSONObject and its index within its group; while null, coupon
     * taps are ignored.
     */
    private ICallback childCallback;
  
    public OrderBonusListView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initView();  
    }  
      
    public OrderBonusListView(Context context){
    	super(context);  
        initView();  
    }
  
    private void initView() {  
    	this.setBackgroundColor(this.getResources().getColor(R.color.theme_main));
        this.setDividerHeight(10);
        groupAdapter = new GroupAdapter();  
        this.setAdapter(groupAdapter);  
    }  
    
    public void setICallBack(ICallback callback){
    	this.childCallback = callback;
    }
    
    /**设置分组数据，并按已选中的券id标记勾选状态*/
    public void setDatas(List<JSONObject> datas){
    	// Marks the caller's own JSONObjects in place before storing them. datas must not be null,
    	// and groups with no ITEMS are skipped. Example: with selected ids [5, 9], a coupon with
    	// BONUSID 9 gets CHECKED true and one with BONUSID 7 gets false.
    	for(int i = 0; i < datas.size(); i++) {
            List<JSONObject> childDatas = (List<JSONObject>) datas.get(i).get("ITEMS");  
            if(childDatas != null) {
    			for(JSONObject data : childDatas){
    				boolean check = false;
    				int id = data.getIntValue("BONUSID");
    				if(choicedId != null && choicedId.size() !=0){
    					for(int bonusId : choicedId){
                            if(id == bonusId){
                            	check = true;
                            }
                        }
    				}
                    // Written for every coupon, true or false, so a coupon deselected since the
                    // last pass is cleared as well.
                    data.put("CHECKED", check);
    			}
            }
    	}
    	this.datas = datas;
    	groupAdapter.setDatas(datas);
    }
  
    /**
     * Outer adapter over the group list. Row views come from getGroupItemView, which reads each
     * group back through getItem.
     */
    private class GroupAdapter extends BaseAdapter {  
  
        private List<JSONObject> groupData;  
      
          
        public void setDatas(List<JSONObject> groupData) {  
            this.groupData = groupData;  
            this.notifyDataSetChanged();              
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
     * Per-group adapter for the nested coupon list; it starts collapsed because hide is true.
     */
    private class ChildAdapter extends BaseAdapter {  
  
        private List<JSONObject> datas;  
        private boolean hide = true;
      
        public void setHide(boolean hide) {
			// Notifying makes the nested list ask getCount again, so the row count changes at
			// once.
			this.hide = hide;
			this.notifyDataSetChanged();
		}


		public boolean isHide() {
			return hide;
		}


		public void setDatas(List<JSONObject> datas) {  
            this.datas = datas;  
            this.notifyDataSetChanged();              
        }  
          
        /**
         * Clears the stored list itself, which is the same list object as the group's ITEMS given
         * to setDatas, so the group data is emptied too.
         */
        public void cleanData(){
        	if(datas != null){
        		datas.clear();
        	}
        	this.notifyDataSetChanged();
        }
          
        @Override  
        public int getCount() {  //折叠时最多只显示两行
        	// With 5 coupons this returns 2 collapsed and 5 expanded; with 1 coupon it returns 1
        	// either way.
        	int len = datas==null?0:datas.size();
        	if(hide){
        		 return len > 2 ? 2: len;
        	}else{
        		return len;
        	}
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
            return getChildItemView(this, position, convertView, parent);  
        }  
    }  
     
      
    /**
     * Binds one group row and wires up its nested coupon list. Called from GroupAdapter.getView
     * for each visible group.
     */
    private View getGroupItemView(int position, View convertView, final ViewGroup parent) {  
        GroupHolder holder = null;  
      
        if(convertView == null){  
            holder = new GroupHolder();  
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_group_item, null);  
            holder.groupName = (TextView) convertView.findViewById(R.id.bonus_group_name);  
            holder.childCount = (TextView) convertView.findViewById(R.id.bonus_group_child_count);  
            holder.overplusNum = (TextView) convertView.findViewById(R.id.bonus_over_plus_num_view);
            holder.childList = (NestListView) convertView.findViewById(R.id.group_content_list);
            holder.overView = convertView.findViewById(R.id.overplus_view);
            // The holder rides on the overflow bar's tag so clickListener can reach the row's
            // position, title and remaining count. These are refreshed on every bind, so a
            // recycled row's click refers to the group it now shows.
            holder.overView.setOnClickListener(clickListener);
            holder.overView.setTag(holder);
            holder.overView.setVisibility(View.GONE);
            holder.expandView = (FontAwesomeText) convertView.findViewById(R.id.bonus_expander);
            convertView.setTag(holder);  
        }else{  
            holder = (GroupHolder) convertView.getTag();  
        }  
          
        // Set before the adapter lookup below, because the cache key is built from position and
        // name.
        holder.position = position;
        JSONObject object = (JSONObject) groupAdapter.getItem(position);  
        JSONObject group = object.getJSONObject("GROUP");  
        List<JSONObject> childDatas = (List<JSONObject>) object.get("ITEMS"); 
        holder.name = group.getString("TITLE");
        holder.groupName.setText(group.getString("TITLE"));  
        if(childDatas != null) {
        	holder.childCount.setText(childDatas.size()+"张"); 
        	// left counts the coupons beyond the two shown while collapsed. 5 coupons give left 3
        	// and the bar reads 查看其它3张券; 2 or fewer give 0 or less and the bar is hidden.
        	holder.left = childDatas.size()-2;
        	if(holder.left >0){
        		holder.overplusNum.setText("查看其它"+holder.left+"张券");
        		holder.overView.setVisibility(View.VISIBLE);
        	}else{
        		holder.overView.setVisibility(View.GONE);
        	}
        }
  
        holder.childList.setFocusable(true);//获取焦点使ItemClick事件有效  
        holder.childList.setClickable(true);   
        holder.childList.setOnItemClickListener(childItemClick);
          
          
        // Reuses the adapter for this title and position so its hide state is kept when the row is
        // rebound. Two groups with the same title at different positions get separate adapters.
        ChildAdapter childAdapter = adapterCollection.get(holder.name+"_"+holder.position);  
        if(childAdapter == null) {  
            childAdapter = new ChildAdapter();  
            adapterCollection.put(holder.name+"_"+holder.position, childAdapter);  
        }  
          
        holder.childList.setAdapter(childAdapter);  
          
        // Runs on every bind and notifies the nested list, so it redraws with the current ITEMS.
        childAdapter.setDatas(childDatas);
          
        return convertView;  
    }  
      
    /**
     * Toggles one group between collapsed and expanded. The lookup finds an adapter because
     * getGroupItemView created it before the bar could be shown and tapped.
     */
    private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GroupHolder holder = (GroupHolder) v.getTag();
			int position = holder.position;
			int left = holder.left;
        	String name = holder.name;
        	ChildAdapter childAdapter = adapterCollection.get(name+"_"+position);  
        	// Expanding points the arrow up and sets the bar text to 收起; collapsing restores the
        	// down arrow and the remaining-count text.
        	if(childAdapter.isHide()){
        		childAdapter.setHide(false);
        		holder.expandView.setIcon("fa-angle-up");
        		holder.overplusNum.setText("收起");
        	}else{
        		childAdapter.setHide(true);
        		holder.expandView.setIcon("fa-angle-down");
        		holder.overplusNum.setText("查看其他"+left+"张券");
        	}
			holder.childList.postInvalidate();
		}
	};
    private OnItemClickListener childItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
			// parent is the nested list that was tapped, so its adapter is that group's
			// ChildAdapter and position counts within the group, not across the whole view.
			JSONObject object = (JSONObject) ((Adapter) parent.getAdapter()).getItem(position);  
			if(childCallback != null && object != null){
				childCallback.onCallback(object, position);
			}
		}
	};
      
    /**
     * Binds one coupon row from the ChildAdapter passed in; everything shown comes from the
     * coupon's JSONObject.
     */
    private View getChildItemView(BaseAdapter adapter, int position, View convertView, ViewGroup parent) {  
    	JSONObject data = (JSONObject) adapter.getItem(position);  
    	ChildHolder holder = null;  
      
        if(convertView == null){  
            holder = new ChildHolder();  
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_order_bonus_list_child_item, null);  
            holder.iconImg = (ImageView) convertView.findViewById(R.id.bonus_img);  
            holder.bonusName = (TextView) convertView.findViewById(R.id.bonus_name_view);  
            holder.bonusNote = (TextView) convertView.findViewById(R.id.bonus_note_view);  
            holder.bonusDate = (TextView) convertView.findViewById(R.id.bonus_date_view);  
            holder.choice = (CheckBox) convertView.findViewById(R.id.check_bonus);
            // With focus and clicks taken from the check box, a tap on the row reaches the nested
            // list's item click listener; the box only displays CHECKED.
            holder.choice.setFocusable(false);
            holder.choice.setClickable(false);
            convertView.setTag(holder);  
        }else{  
            holder = (ChildHolder) convertView.getTag();  
        }
        
        // Set both ways so a recycled row does not keep the previous coupon's tick.
        if(data.getBooleanValue("CHECKED")){
        	holder.choice.setChecked(true);
        }else{
        	holder.choice.setChecked(false);
        }
        
        holder.bonusDate.setText(data.getString("TIME"));
        
        String imgSrc = data.getString("IMG");
        if(StringUtils.isNotBlank(imgSrc)){
        	// Relative paths get the image server prefix; full http or https URLs are used as they
        	// are.
        	if(!imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")){
        		imgSrc = EnvMgr.getImageServerCtx() + imgSrc;  
        	}
        	ImageReq req = new ImageReq(holder.iconImg, imgSrc );
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get( getContext(), req );
        }else{
        	// Clearing the image keeps a recycled row from showing the previous coupon's picture
        	// when this coupon has none.
        	holder.iconImg.setImageDrawable(null);
        }
        
        holder.bonusName.setText(data.getString("NAME"));
        
        holder.bonusNote.setText(data.getString("RULE"));
          
        return convertView;  
    }  
    
    /**按已选中的券id刷新勾选状态*/
    public void addData(List<Integer> selectDatas){
    	// Keeps the caller's list reference and re-marks the current groups. If setDatas has not
    	// run yet, nothing is marked now, but these ids are applied when it does run.
    	choicedId = selectDatas;
    	initData(choicedId);
    }
    
    /**
     * Repeats the marking from setDatas over the stored groups, reading the choicedId field, which
     * addData has just set to the same list. Does nothing while no groups are stored.
     */
    private void initData(List<Integer> selectDatas){
    	if(datas != null && datas.size() >0){
    		for(JSONObject object : datas) {
                List<JSONObject> childDatas = (List<JSONObject>) object.get("ITEMS");  
                if(childDatas != null) {
        			for(JSONObject data : childDatas){
        				boolean check = false;
        				int id = data.getIntValue("BONUSID");
        				if(choicedId != null && choicedId.size() !=0){
        					for(int bonusId : choicedId){
                                if(id == bonusId){
                                	check = true;
                                }
                            }
        				}
                        data.put("CHECKED", check);
        			}
                }
    		}
    		// Passing the same list again notifies the outer list, so every visible coupon row
    		// rebinds with its new CHECKED value.
    		groupAdapter.setDatas(datas);
    	}
    }
  
    /**
     * Cached views of a group row plus left, position and name. clickListener reads these to find
     * the group's adapter and remaining count.
     */
    private class GroupHolder {  
        TextView groupName;  
        TextView childCount;
        TextView overplusNum;
        View overView;
        FontAwesomeText expandView;
        NestListView childList;  
        int left;
        int position;
        String name;
    }  
      
    /**
     * Cached views of a coupon row, kept in the row's tag so recycled rows skip findViewById.
     */
    private class ChildHolder {  
        ImageView iconImg;  
        TextView bonusName;  
        TextView bonusNote;  
        TextView bonusDate;  
        CheckBox choice;  
    }  
  
}
