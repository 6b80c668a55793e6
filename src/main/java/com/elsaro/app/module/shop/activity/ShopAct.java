/*
 * Shows a goods list for the current car and opens a goods detail screen when an item is tapped.
 * onCreate reads optional category IDs, item IDs and a title from the intent extras, then builds
 * the list view through initAct. It then converts the string IDs to integers inside a
 * GoodsQueryParam keyed by the car's cuid and starts a sort query. A clickable view in the action
 * bar opens a brand filter dialog: checking a brand re-queries by that brand, and unchecking
 * queries with 0. The dialog and its content view are built once and reused.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.elsaro.app.module.shop.view.ShopFilterBrandView;
import com.elsaro.app.module.shop.view.ShopView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 货物
 */
public class ShopAct extends BaseActionBarReturnAct implements View.OnClickListener {

	protected ShopView shopView;
	/** 商品大类ID列表 */
	private ArrayList<String> catList = null;
	/** 商品ID列表 */
	private ArrayList<String> itemList = null;
	/** 标题 */
	private String catName;
	private View rightView;
	/**
	 * Reacts only to clicks reported by shopView. The second argument is the tapped row, and its
	 * CUID, LABEL_CN and BM_CLASS_ID are copied into a small JSON object passed as the "data"
	 * extra to GoodsDetailAct.
	 */
	private ICallback onItemClickCallBack = new ICallback() {

		public void onCallback(Object... objects) {
			if (objects[0] == shopView) {
				JSONObject jo = (JSONObject) objects[1];
				Bundle bundle = new Bundle();
				JSONObject object = new JSONObject();
				object.put("cuid", jo.getString("CUID"));
				object.put("labelCn", jo.getString("LABEL_CN"));
				object.put("bmClassId", jo.getString("BM_CLASS_ID"));
				bundle.putString("data", object.toJSONString());
				ActivityHelper.toAct(ShopAct.this, GoodsDetailAct.class, bundle);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			catList = bundle.getStringArrayList("cat_name");
			itemList = bundle.getStringArrayList("item_name");
			catName = bundle.getString("Cat_Name");
			if (catName != null) {
				setTitle(catName);
			}
		}
		// initAct must run before the query below because it creates shopView; the shown initAct
		// does not use the lists it is given.
		initAct(catList, itemList);

		// The car's cuid is parsed as the query's integer car key; with no car, or a cuid that is
		// not a number, cb stays 0.
		CarInfo ci = MainApp.getCarMgr().getCarInfo();
		int cb = 0;
		if (ci != null) {
			try {
				cb = Integer.parseInt(ci.getCuid());
			} catch (Exception e) {
			}
		}

		GoodsQueryParam myParam = new GoodsQueryParam(cb);

		// Each ID string becomes an Integer, so ["3","7"] gives [3, 7]; a null list leaves that
		// filter unset on the parameter object.
		if (catList != null) {
			List<Integer> catIds = new ArrayList<Integer>();
			for (String str : catList) {
				catIds.add(Integer.parseInt(str));
			}
			myParam.setCatIds(catIds);
		}
		if (itemList != null) {
			List<Integer> itemIds = new ArrayList<Integer>();
			for (String str : itemList) {
				itemIds.add(Integer.parseInt(str));
			}
			myParam.setItemIds(itemIds);
		}

		shopView.doSortQuery(myParam, 0);
	}

	@Override
	protected void onCustRightViewCreate(LinearLayout parent) {
		super.onCustRightViewCreate(parent);
		// The null check keeps repeated calls from adding a second filter view to the action bar.
		if (rightView == null) {
			rightView = myInflater.inflate(R.layout.goods_right_view, null);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// Only a 16dp left margin separates the filter view from the action-bar content before
			// it.
			layout.setMargins(DisplayUtils.dip2px(this, 16), 0, 0, 0);
			rightView.setClickable(true);
			rightView.setOnClickListener(this);
			parent.addView(rightView, layout);
		}
	}

	protected void initAct(ArrayList<String> catList,
			ArrayList<String> itemList) {
		shopView = new ShopView(this);
		shopView.setItemClickCallback(onItemClickCallBack);
		setContentView(shopView);
	}

	@Override
	public void onClick(View v) {
		if (v == rightView) {
			showFilterWin();
		}
	}

	/**
	 * Called by the filter view with the brand ID and its checked state; 0 is sent when the brand
	 * is unchecked, and the dialog closes after either choice.
	 */
	private ICallback onItemCheckChangeListener = new ICallback() {

		public void onCallback(Object... objects) {
			Integer id = (Integer) objects[0];
			boolean ischeck = (Boolean) objects[1];
			if (ischeck) {
				shopView.doBrandFilterQuery(id);
			} else {
				shopView.doBrandFilterQuery(0);
			}
			if (dlgReq != null) {
				dlgReq.dismiss();
			}
		}
	};
	private DialogReq dlgReq = null;
	ShopFilterBrandView contentView = null;

	/**
	 * 弹出筛选框
	 */
	private void showFilterWin() {
		// Built only on first use, so the brand list is loaded from catList and titled once; later
		// calls just show the same dialog again.
		if (dlgReq == null) {
			contentView = new ShopFilterBrandView(this);
			contentView.setOnItemCheckChangeListener(onItemCheckChangeListener);
			dlgReq = new DialogReq(contentView);
			contentView.refreshData(catList);
			contentView.setTitle(catName);
		}
		DialogUtils.showDialog(this, dlgReq);
	}

}
