/*
 * Lists the goods of an order from a JSON array in the "data" extra. The array is parsed into
 * GoodsInfo and shown in a scrolling list; with no extra, the list gets null.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.shop.pojo.GoodsInfo;
import com.elsaro.app.module.shop.view.PackageOrderGoodsListView;

/**
 * 订单商品清单，"data"为GoodsInfo的JSON数组
 */
public class ShopOrderGoodsAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_order_goods_title);
		PackageOrderGoodsListView view = new PackageOrderGoodsListView(this);
		// 普通商品不进套餐详情
		view.setOnItemClickListener(null);
		String data = getIntent().getStringExtra("data");
		// A malformed array makes parseArray throw here rather than show an empty list.
		view.setDatas(data == null ? null : JSON.parseArray(data, GoodsInfo.class));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}
}
