/*
 * Shows a shipment's carrier name and tracking number, read from the JSON passed in the data
 * extra, as two text lines built in code.
 */
package com.elsaro.app.module.mine.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;

/**
 * 物流信息："data"为JSON字符串，含SHIPPING_NAME、INVOICE_NO
 */
public class MineOrderShippingAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_order_shipping_title);
		JSONObject data = JSONObject.parseObject(getIntent().getStringExtra("data"));
		// A missing extra parses to null, so an empty object is used instead and both lines format
		// with null values rather than crashing.
		if (data == null) {
			data = new JSONObject();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		// Each format string takes one argument: the carrier name here and the tracking number
		// below.
		name.setText(getString(R.string.mine_order_shipping_name, data.getString("SHIPPING_NAME")));
		layout.addView(name);
		TextView number = new TextView(this);
		number.setText(getString(R.string.mine_order_shipping_number, data.getString("INVOICE_NO")));
		layout.addView(number);
		setContentView(layout);
	}
}
