/*
 * Combines a PinyListView with its side and top bars, a CarTypeListView for the chosen brand's
 * types, and a search field that opens a popup holding a CarSearchView. setDatas fills the
 * PinyListView and reloads the types; refreshData only reloads the types. Taps in the PinyListView
 * go to onItemClickListener. Taps on search results go to onSearchItemClickListener. Taps on type
 * tiles go to the ICallback passed through setGirdItemClick.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.module.common.widget.win.MyPopupTitleWin;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.utils.Utils;
import com.welriza.android.common.widget.list.PinListTopBarView;
import com.welriza.android.common.widget.list.PinyListSideBarView;
import com.welriza.android.common.widget.list.PinyListView;
import com.welriza.android.common.widget.list.PinySimpleData;

import java.util.List;

public class CarTypeView extends FrameLayout implements OnClickListener,OnItemClickListener {
	private PinyListView listView;
	private PinyListSideBarView myListSideBar;
	private PinListTopBarView myListTopBar;
	private LinearLayout searchfield;
	private MyPopupTitleWin searchWin;
	private CarTypeListView typeList;
	private JSONObject carBrand;
	/**
	 * Receives taps on rows of the search popup; without it, a tap neither reaches anyone nor
	 * closes the popup.
	 */
	private OnItemClickListener onSearchItemClickListener;
	public void setOnSearchItemClickListener(
			OnItemClickListener onItemClickListener) {
		this.onSearchItemClickListener = onItemClickListener;
	}

	/**
	 * Receives taps on rows of the PinyListView.
	 */
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	public CarTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CarTypeView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Passed straight to the type list, which is found during construction, so this may be called
	 * at any time after the view exists.
	 */
	public void setGirdItemClick(ICallback gridCall) {
		typeList.setGirdItemClick(gridCall);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.common_car_type_view, this, true);
		this.setBackgroundColor(getResources().getColor(R.color.theme_main));
		searchfield=(LinearLayout) findViewById(R.id.searchfield);
		searchfield.setOnClickListener(this);
		typeList=(CarTypeListView) findViewById(R.id.car_type_view);
		
		listView = (PinyListView) findViewById(R.id.common_carbrand_list);
		myListSideBar = (PinyListSideBarView) findViewById(R.id.common_carbrand_list_sidebar);
		listView.setSideBar(myListSideBar);
		myListTopBar = (PinListTopBarView) findViewById(R.id.common_carbrand_list_topbar);
		listView.setTopBar(myListTopBar);
		listView.setOnItemClickListener(this);
		listView.setCarSharp(2);
	}
	public void setDatas(List<PinySimpleData> data,JSONObject carBrand) {
		this.carBrand=carBrand;
		listView.setDatas(data);
		
		// Loads the types for the given brand, replacing whatever type list was shown.
		typeList.refreshData(carBrand);
	}
	public void refreshData(JSONObject carBrand){
		this.carBrand=carBrand;
		typeList.refreshData(carBrand);
	}

	@Override
	public void onClick(View v) {
		if (v == searchfield) {
			// The popup and its search view are built on the first tap and reused after that. The
			// search text and rows stay as they were between openings.
			if (searchWin == null) {
				searchWin = new MyPopupTitleWin(getContext());
				CarSearchView view = new CarSearchView(
						getContext());
				view.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View tagView,
							int position, long id) {
						if(onSearchItemClickListener!=null){
							onSearchItemClickListener.onItemClick(adapterView, tagView, position, id);
							// The popup closes only after a listener has received the tap.
							searchWin.dismiss();
						}
					}
				});
				searchWin.setContentView(view);
				searchWin.setTitle("车型搜索");
			}
			searchWin
					.showFullWithSlideInDown(this);
			// Toggles the soft keyboard after the popup is shown.
			Utils.toggleSoftInput(getContext());
		} 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		if(onItemClickListener!=null){
			onItemClickListener.onItemClick(parent, convertView, position, id);
		}
	}
}
