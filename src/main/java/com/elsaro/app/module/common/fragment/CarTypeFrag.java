/*
 * Hosts a CarTypeView that has a brand list and a type grid. initFrag loads the brand list and the
 * current brand into the view; like CarFrag.refreshData, it needs onCreateView to have run first,
 * and viewCreatedCallBack signals that moment. Picking a brand in the list only refreshes the view
 * internally. Picking a type in the grid reports this fragment, the brand JSON and the type JSON
 * to itemClickCallback. Search results go to searchItemClickCallback with the raw item.
 */
package com.elsaro.app.module.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.module.common.view.CarTypeView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.widget.list.PinySimpleData;

import java.util.List;

/**
 * 车辆类型选择：左侧品牌列表切换品牌，点击类型回调 (本碎片, 品牌JSON, 类型JSON)
 */
public class CarTypeFrag extends BaseFragment {
	private CarTypeView view;
	private ICallback itemClickCallback;
	private ICallback searchItemClickCallback;
	private ICallback viewCreatedCallBack;

	public void setItemClickCallback(ICallback itemClickCallback) {
		this.itemClickCallback = itemClickCallback;
	}

	public void setSearchItemClickCallback(ICallback searchItemClickCallback) {
		this.searchItemClickCallback = searchItemClickCallback;
	}

	public void setViewCreatedCallBack(ICallback viewCreatedCallBack) {
		this.viewCreatedCallBack = viewCreatedCallBack;
	}

	public void initFrag(List<PinySimpleData> brandData, JSONObject carBrand) {
		// Throws if called before onCreateView, because view is still null then.
		view.setDatas(brandData, carBrand);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new CarTypeView(getActivity());
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PinySimpleData data = (PinySimpleData) parent.getItemAtPosition(position);
				// Entries without JSON are ignored, and a brand click never reaches any callback.
				if (data != null && data.getJson() != null) {
					view.refreshData(data.getJson());
				}
			}
		});
		view.setGirdItemClick(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				// objects: (类型列表, 类型JSON, 品牌JSON, 位置)
				if (itemClickCallback != null) {
					// Reorders the view's arguments so that index 2 (the brand) comes before index
					// 1 (the type), and drops the list and the position.
					itemClickCallback.onCallback(CarTypeFrag.this, objects[2], objects[1]);
				}
			}
		});
		view.setOnSearchItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (searchItemClickCallback != null) {
					searchItemClickCallback.onCallback(CarTypeFrag.this, parent.getItemAtPosition(position));
				}
			}
		});
		if (viewCreatedCallBack != null) {
			viewCreatedCallBack.onCallback();
		}
		return view;
	}
}
