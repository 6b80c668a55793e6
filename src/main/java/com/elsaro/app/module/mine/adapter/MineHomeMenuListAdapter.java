/*
 * Backs a list of menu entries, each a JSON object whose IMG, LOCAL_IMG, MENU_NAME, REMARK and
 * PATH keys fill and wire one row. setDatas replaces the held list and tells the registered
 * ICallback whether no entry has a positive IS_ADJUST, then refreshes the list. getView loads each
 * row's image and, only when PATH is set, attaches a click that hands the entry to the shared
 * MenuClickMgr.
 */
package com.elsaro.app.module.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.util.MenuClickMgr;
import com.elsaro.app.util.ResourcesUtil;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MineHomeMenuListAdapter extends BaseAdapter{

	
	private Context myContext;
	/**
	 * Null until the first setDatas call; getCount treats that as zero rows.
	 */
	private List<JSONObject> datas;
	private ICallback callback;
	public static final int  TYPE_NORMAL = 1;
	
	private int viewType = 1;
	
	private MenuClickMgr mgr ;
	
	public MineHomeMenuListAdapter(Context context) {
		super();
		this.myContext = context;
		// The MenuClickMgr is looked up once per adapter and reused by every row click.
		this.mgr = MenuClickMgr.getInstance(this.myContext);
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	public List<JSONObject> getDatas() {
		return datas;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ItemHolder {
		ImageView itemImage;
		TextView itemName;
		TextView itemRemark;
		ImageView rightArrow;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater myInflater = LayoutInflater.from(myContext);
		ItemHolder holder = new ItemHolder();
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.mine_home_menulist_item, null);
			holder.itemImage = (ImageView)convertView.findViewById(R.id.mine_home_menuitem_itemimage);
			holder.itemName = (TextView)convertView.findViewById(R.id.mine_home_menuitem_itemname);
			holder.itemRemark = (TextView)convertView.findViewById(R.id.mine_home_menuitem_itemremark);
			holder.rightArrow = (ImageView)convertView.findViewById(R.id.mine_home_menuitem_rightarrow);
			// The holder is stored on the row view so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder)convertView.getTag();
		}
		
		final JSONObject jo = (JSONObject)this.getItem(position);
		String imgSrc = jo.getString("IMG");
		String localImg = jo.getString("LOCAL_IMG");
		// Relative image paths are prefixed with the image server context, so "menu/a.png" becomes
		// that context followed by "menu/a.png"; absolute http or https URLs and blank values pass
		// through unchanged.
		if(StringUtils.isNotBlank(imgSrc) && !imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")){
			imgSrc = EnvMgr.getImageServerCtx()+imgSrc;
		}
		ImageReq req = new ImageReq(holder.itemImage, imgSrc);
		// The bundled image looked up from LOCAL_IMG is the fallback shown if loading fails.
		req.setFailedBitmap(ResourcesUtil.getImageResources(localImg));
		ImageUtils.get(myContext, req );	

		holder.itemName.setText( jo.getString("MENU_NAME") );
		holder.itemRemark.setText( jo.getString("REMARK") );
		
		if(StringUtils.isNotBlank(jo.getString("PATH"))){
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mgr.toAct(jo);					
				}
			});
		}else{
			// recycled views must not keep the listener of a previous item
			convertView.setOnClickListener(null);
		}
		
		return convertView;
	}

	/**
	 *  设置数据，
	 *  true 追加到list中,
	 *  false 覆盖list 中数据
	 * 
	 */
	public void setDatas(List<JSONObject> datas) {
		// append is fixed at false, so an existing list is cleared and refilled with the given
		// entries; a null argument leaves it empty.
		boolean append = false;
		if(this.datas == null){
			this.datas = new ArrayList<JSONObject>();
		}else if(!append){
			this.datas.clear();
		}
		
		if(datas != null){
			for (int i = 0; i < datas.size(); i++) {
				this.datas.add(datas.get(i));
			}
		}
		// The callback receives true only when no entry has IS_ADJUST above zero, which includes
		// an empty list.
		boolean isUnable = getBooleanData(this.datas);
		if(callback!=null){
			callback.onCallback(isUnable);
		}
		this.notifyDataSetChanged();
	}

	public void clearDatas(){
		if(this.datas != null){
			this.datas.clear();
		}
		this.notifyDataSetChanged();;
	}
	
	/**
	 * Stops at the first entry whose IS_ADJUST is positive; with fastjson's getIntValue a missing
	 * key reads as 0.
	 */
	private boolean getBooleanData(List<JSONObject> datas){
		for (int i = 0; i < datas.size(); i++) {
			int isAble = datas.get(i).getIntValue("IS_ADJUST");
			if(isAble>0){
				return false;
			}
		}
		return true;
	}
	
	public interface Callback{
		public void click(View view);
	}
	public void setICallback(ICallback callback){
		this.callback = callback;
	}
	
}
