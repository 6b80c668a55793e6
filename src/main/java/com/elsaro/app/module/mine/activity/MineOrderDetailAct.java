/*
 * Loads one order's details with a GET request and fills an OrderDetailView inside a ScrollView.
 * Tapping a goods row opens that goods item's detail page.
 */
package com.elsaro.app.module.mine.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.mine.view.OrderDetailView;
import com.elsaro.app.module.shop.activity.GoodsDetailAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情："orderId"(int)
 */
public class MineOrderDetailAct extends BaseActionBarReturnAct {
	private OrderDetailView view;
	private int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_order_detail_title);
		// A missing extra yields 0, and that value is still sent to the server and passed to the
		// view.
		orderId = getIntent().getIntExtra("orderId", 0);
		view = new OrderDetailView(this);
		view.setOnItemClickCallBack(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				// The callback's first argument is the goods JSON. Only its GOODS_ID is passed on,
				// under cuid inside a JSON string in the data extra.
				JSONObject goods = (JSONObject) objects[0];
				JSONObject data = new JSONObject();
				data.put("cuid", goods.getString("GOODS_ID"));
				Bundle bundle = new Bundle();
				bundle.putString("data", data.toJSONString());
				ActivityHelper.toAct(MineOrderDetailAct.this, GoodsDetailAct.class, bundle);
			}
		});
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId + "");
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/OrderAction/auth/detail.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		// The response arrives in handler, which fills the view.
		HttpUtils.get(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				// The view receives the result object together with the order id.
				view.setData(jo.getJSONObject("result"), orderId);
			} else {
				// On failure the server's msg text is shown and the view is left unfilled.
				Toast.makeText(MineOrderDetailAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
