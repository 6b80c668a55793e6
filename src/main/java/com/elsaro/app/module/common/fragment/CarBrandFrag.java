/*
 * Hosts a CarBrandView and turns its clicks into callbacks. The view reports its brand list
 * through setBrandCallback, and the list is cached in brandData. A click on a leaf brand row then
 * passes this fragment, the row's JSON and that cached list to itemClickCallback. A search-result
 * click passes this fragment and the clicked item to searchItemClickCallback. Callbacks must be
 * set before the user taps, because taps with an unset callback do nothing.
 */
package com.elsaro.app.module.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.module.common.view.CarBrandView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.widget.list.PinySimpleData;
import com.welriza.android.common.widget.list.SimpleData;

import java.util.List;

/**
 * 车辆品牌选择：点击品牌回调 (本碎片, 品牌JSON, 品牌列表)，搜索结果回调 (本碎片, 车型JSON)
 */
public class CarBrandFrag extends BaseFragment {
	private ICallback itemClickCallback;
	private ICallback searchItemClickCallback;
	private List<PinySimpleData> brandData;

	public void setItemClickCallback(ICallback itemClickCallback) {
		this.itemClickCallback = itemClickCallback;
	}

	public void setSearchItemClickCallback(ICallback searchItemClickCallback) {
		this.searchItemClickCallback = searchItemClickCallback;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CarBrandView view = new CarBrandView(getActivity());
		view.setBrandCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				// Until the view delivers its list, brandData stays null and brand clicks pass
				// null.
				brandData = (List<PinySimpleData>) objects[0];
			}
		});
		// 列表与热门品牌格子的点击都走这里，行数据都是SimpleData
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SimpleData data = (SimpleData) parent.getItemAtPosition(position);
				// Rows with children are skipped, so only leaf entries report a selection.
				if (data != null && data.getChildren() == null && itemClickCallback != null) {
					itemClickCallback.onCallback(CarBrandFrag.this, data.getJson(), brandData);
				}
			}
		});
		view.setOnSearchItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (searchItemClickCallback != null) {
					// The raw adapter item is passed on unchanged and is not checked for null.
					searchItemClickCallback.onCallback(CarBrandFrag.this, parent.getItemAtPosition(position));
				}
			}
		});
		return view;
	}
}
