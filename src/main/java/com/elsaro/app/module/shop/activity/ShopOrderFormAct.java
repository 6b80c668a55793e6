/*
 * Runs the order confirmation screen for one order. onCreate reads orderId and an optional
 * cartIdList from the "data" JSON extra, connects the order panel to the invoice panel and the
 * total label, then loads the order. The submit button posts the panel's order info, chosen
 * bonuses and cart ids. On success the handler passes the returned id to PayAct through
 * ActivityHelper.replaceAct. Results from the address and bonus screens update or reload the order
 * panel. Both back and the return button close an open invoice panel before they leave the screen.
 */
package com.elsaro.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.shop.view.InvoiceView;
import com.elsaro.app.module.shop.view.ShopOrderFormView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 商城订单填写："data"为JSON字符串，含orderId及可选的cartIdList；提交后替换为付款页
 */
public class ShopOrderFormAct extends BaseActionBarReturnAct implements View.OnClickListener {
	private ShopOrderFormView orderView;
	private InvoiceView invoiceView;
	private Button submitBtn;
	private TextView orderAmount;
	private String orderId;
	/**
	 * Kept as parsed and sent back as JSON on submit. It stays null when "data" has no cartIdList,
	 * which serialises to the text null.
	 */
	private JSONArray cartIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_order_form_title);
		String dataStr = getIntent().getStringExtra("data");
		if (StringUtils.isNotBlank(dataStr)) {
			JSONObject data = JSON.parseObject(dataStr);
			orderId = data.getString("orderId");
			cartIdList = data.getJSONArray("cartIdList");
		}
		// orderId is still null when "data" is blank, so a missing extra and a missing orderId
		// both close the screen before the layout is set.
		if (StringUtils.isBlank(orderId)) {
			Toast.makeText(this, R.string.common_param_missing, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.shop_order_form_act);
		orderView = (ShopOrderFormView) findViewById(R.id.shop_order_form_act_view);
		orderView.setCostCallback(costCallback);
		invoiceView = (InvoiceView) findViewById(R.id.shop_order_form_act_invoice);
		invoiceView.setMainCallback(mainCallback);
		// 发票面板须在加载数据前交给订单面板
		orderView.setInvoiceView(invoiceView);
		submitBtn = (Button) findViewById(R.id.shop_order_form_act_submit);
		submitBtn.setOnClickListener(this);
		orderAmount = (TextView) findViewById(R.id.shop_order_form_act_cost);
		// Runs last, after every view and callback is in place, because the panel reports its cost
		// through costCallback into orderAmount.
		orderView.refreshData(orderId);
	}

	@Override
	public void onClick(View view) {
		if (view == submitBtn) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderId", orderId);
			// The order, bonuses and cart ids travel as JSON strings in form fields, while orderId
			// is sent as plain text.
			params.put("order", JSON.toJSONString(orderView.getOrderInfo()));
			params.put("bonusList", JSON.toJSONString(orderView.getBonusList()));
			params.put("cartIdList", JSON.toJSONString(cartIdList));
			params.put("emm", LogMgr.getInstance(this).getModelPath("提交订单"));
			HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/OrderAction/auth/confirmOrder.do", params);
			req.setTimeout(30 * 1000);
			req.setShouldCache(false);
			HttpUtils.post(this, req, handler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				// result为付款用的订单ID
				Bundle bundle = new Bundle();
				bundle.putString("orderId", jo.getString("result"));
				bundle.putString("from", "orderForm");
				ActivityHelper.replaceAct(ShopOrderFormAct.this, PayAct.class, bundle);
			} else {
				Toast.makeText(ShopOrderFormAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A changed receiver comes back with resultCode 1 and the address JSON in "data". A new
		// address from the address form goes through setUserAddressEmpty instead.
		if (requestCode == ShopOrderFormView.ACT_REQ_CHANGE_RECEIVER && resultCode == 1) {
			orderView.setUserAddress(JSONObject.parseObject(intent.getStringExtra("data")));
		} else if (requestCode == ActResult.MineAddressFormActRequestCode && resultCode == ActResult.MineAddressFormActResultCode) {
			orderView.setUserAddressEmpty(JSONObject.parseObject(intent.getStringExtra("data")));
		} else if (requestCode == ActResult.REQ_BONUS_SELECT && resultCode == ActResult.RES_BONUS_SELECT_OK) {
			// 优惠券已在服务端改好，重新加载费用与优惠
			orderView.refreshData(orderId);
		}
	}

	private ICallback mainCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			// (1, false) 表示发票面板关闭且未新增，带回当前发票信息
			if (objects.length > 1 && Integer.valueOf(1).equals(objects[0]) && Boolean.FALSE.equals(objects[1])) {
				orderView.setInvoiceInfo(invoiceView.getInvoiceInfo());
			}
		}
	};

	private ICallback costCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			if (objects != null && objects.length > 0) {
				// Shows the first argument after a yuan sign, so 128.5 becomes ￥128.5; the value
				// is appended as given, with no rounding.
				orderAmount.setText("￥" + objects[0]);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 发票面板打开时返回键先关闭面板
		if (keyCode == KeyEvent.KEYCODE_BACK && closeInvoice()) {
			// Skipping super here keeps this back press from reaching the base handling, so only
			// the panel closes.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onReturnClick(View v) {
		if (!closeInvoice()) {
			finish();
		}
	}

	/**
	 * Returns true only when it closed a visible invoice panel. The null check covers calls made
	 * before onCreate found the panel, or after an early finish.
	 */
	private boolean closeInvoice() {
		if (invoiceView != null && invoiceView.getVisibility() == View.VISIBLE) {
			invoiceView.closeView();
			return true;
		}
		return false;
	}
}
