/*
 * Hosts a CarView that shows the cars of one brand and type. refreshData stores the brand and type
 * and pushes them into the view, so it may only run after onCreateView has created the view;
 * viewCreatedCallBack tells the host when that point is reached. Car clicks pass this fragment,
 * the stored brand and type, and the clicked item to itemClickCallback. Tapping car_brand_text
 * calls returnCallback.
 */
package com.elsaro.app.module.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.module.common.view.CarView;
import com.welriza.android.common.develop.ICallback;

/**
 * 车型选择：点击车型回调 (本碎片, 品牌JSON, 类型JSON, 车型JSON)，点击顶部类型名返回上一步
 */
public class CarFrag extends BaseFragment {
	private CarView view;
	private JSONObject carBrand;
	private JSONObject carType;
	private ICallback itemClickCallback;
	private ICallback returnCallback;
	private ICallback viewCreatedCallBack;

	public void setItemClickCallback(ICallback itemClickCallback) {
		this.itemClickCallback = itemClickCallback;
	}

	public void setReturnCallback(ICallback returnCallback) {
		this.returnCallback = returnCallback;
	}

	public void setViewCreatedCallBack(ICallback viewCreatedCallBack) {
		this.viewCreatedCallBack = viewCreatedCallBack;
	}

	public void refreshData(JSONObject carBrand, JSONObject carType) {
		this.carBrand = carBrand;
		this.carType = carType;
		// view is null before onCreateView, so calling this earlier throws a NullPointerException.
		view.refreshData(carBrand, carType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new CarView(getActivity());
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object car = parent.getItemAtPosition(position);
				if (car != null && itemClickCallback != null) {
					// carBrand and carType are whatever the last refreshData stored, or null if it
					// never ran.
					itemClickCallback.onCallback(CarFrag.this, carBrand, carType, car);
				}
			}
		});
		view.findViewById(R.id.car_brand_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (returnCallback != null) {
					returnCallback.onCallback();
				}
			}
		});
		// Fired before the view is returned, so the host can call refreshData from inside it right
		// away.
		if (viewCreatedCallBack != null) {
			viewCreatedCallBack.onCallback();
		}
		return view;
	}
}
