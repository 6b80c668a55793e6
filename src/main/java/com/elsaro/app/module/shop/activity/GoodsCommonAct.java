/*
 * Shows a product parameter list whose title and entries come from the launching intent. Only
 * index 1 builds content; any other index leaves the screen with just its title. Each string in
 * "datas" is parsed back into a GoodsParam, the same JSON form GoodsParam.toString writes. The
 * parameter view is then filled and wrapped in a scroll view.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.shop.pojo.GoodsParam;
import com.elsaro.app.module.shop.view.GoodsDetailParamView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品参数页：index为1时显示"datas"中的参数（每项为GoodsParam的JSON文本），标题取"title"
 */
public class GoodsCommonAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
			return;
		}
		setTitle(bundle.getString("title"));
		if (bundle.getInt("index") == 1) {
			List<GoodsParam> params = new ArrayList<GoodsParam>();
			ArrayList<String> datas = bundle.getStringArrayList("datas");
			if (datas != null) {
				for (String s : datas) {
					params.add(JSON.parseObject(s, GoodsParam.class));
				}
			}
			GoodsDetailParamView view = new GoodsDetailParamView(this);
			view.refreshData(params);
			ScrollView scroll = new ScrollView(this);
			scroll.addView(view);
			setContentView(scroll);
		}
	}
}
