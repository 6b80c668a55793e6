/*
 * Shows one product's detail page, keyed by the "cuid" inside the JSON string extra "data". The id
 * is kept so the detail view can be reloaded after a car is chosen on another screen.
 */
package com.elsaro.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.shop.view.GoodsDetailView;

/**
 * 商品详情，"data"为JSON字符串，cuid为商品ID
 */
public class GoodsDetailAct extends BaseActionBarReturnAct {
	private GoodsDetailView view;
	private String cuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.goods_detail_title);
		Bundle bundle = getIntent().getExtras();
		JSONObject data = bundle == null ? null : JSONObject.parseObject(bundle.getString("data"));
		// Missing extras, a missing "data" or a missing "cuid" closes the screen after a toast,
		// before view or cuid is set.
		if (data == null || data.getString("cuid") == null) {
			Toast.makeText(this, R.string.common_param_missing, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cuid = data.getString("cuid");
		view = new GoodsDetailView(this);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
		view.refreshData(cuid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选车后重新加载，刷新是否适配当前车型
		if (requestCode == ActResult.CarRequestCode && resultCode == ActResult.CarResultCode) {
			// Reuses the stored cuid, so the same product is fetched again with the newly selected
			// car.
			view.refreshData(cuid);
		}
	}
}
