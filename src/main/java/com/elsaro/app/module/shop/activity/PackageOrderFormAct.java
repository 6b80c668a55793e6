/*
 * Shows the pre-order made by PackageDetailAct and confirms it. onCreate parses the "data" extra
 * for orderId, categoryId and an optional cartIdList, and finishes when orderId is missing. The
 * order view loads the order, reports the total through costCallback and shares the invoice panel,
 * whose closing copies invoice info back via mainCallback. Submitting posts the order JSON; on
 * success the returned id replaces orderId and PayAct is opened with replaceAct. Back and return
 * first close an open invoice panel.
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
import com.elsaro.app.module.shop.view.InvoiceView;
import com.elsaro.app.module.shop.view.PackageOrderFormView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PackageOrderFormAct extends BaseActionBarReturnAct implements
	View.OnClickListener {
    /**
     * Request and result codes are both 1; onActivityResult applies a new receiver address only
     * when both match.
     */
    public static final int ACT_REQ_CHANGE_RECEIVER = 1, ACT_RES_CHANGE_RECEIVER = 1;

    private PackageOrderFormView pkOrderView;// 订单面板
    private InvoiceView invoiceView;// 发票面板
    private Button submitBtn;// 提交按钮
    private TextView orderAmount;// 订单总金额
    private String orderId;// 预下单订单ID
    private String categoryId;// 套餐分类ID
    /**
     * Set only when the data JSON contains "cartIdList"; the data built by PackageDetailAct has no
     * such key, so it stays null on that path.
     */
    private List<Integer> cartIdList;

    private final String modelName = "orderSumbit";
    private Map<String, Object> ext = new HashMap<String, Object>();

    private static final int WHAT_SUBMIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTitle(getResources().getString(R.string.shop_order_form_title));
	setContentView(R.layout.package_order_form_act);
	Bundle bundle = getIntent().getExtras();
	if (null != bundle) {
	    String dataStr = bundle.getString("data");
	    // Any parse failure is swallowed, leaving orderId null so the check below finishes the
	    // activity.
	    try {
		JSONObject data = JSON.parseObject(dataStr);
		orderId = data.getString("orderId");
		categoryId = data.getString("categoryId");
		JSONArray cartIdArr = data.getJSONArray("cartIdList");
		if (cartIdArr != null) {
		    // Round-tripping through a JSON string turns the array into a List<Integer>.
		    cartIdList = JSON.parseArray(cartIdArr.toJSONString(),
			    Integer.class);
		}
	    } catch (Exception e) {
	    }
	}
	// Covers both null and "" orderId.
	if (StringUtils.isEmpty(orderId)) {
	    Toast.makeText(PackageOrderFormAct.this, "缺少参数", Toast.LENGTH_SHORT)
		    .show();
	    finish();
	} else {
	    pkOrderView = (PackageOrderFormView) findViewById(R.id.package_order_form_view);
	    // Both callbacks and the shared invoice view are attached before the first refreshData
	    // call.
	    pkOrderView.setCostCallback(costCallback);
	    invoiceView = (InvoiceView) findViewById(R.id.shop_order_invoice_layout);
	    invoiceView.setMainCallback(mainCallback);
	    pkOrderView.setInvoiceView(invoiceView);
	    submitBtn = (Button) findViewById(R.id.package_order_form_submit);
	    submitBtn.setOnClickListener(this);
	    orderAmount = (TextView) findViewById(R.id.shop_order_form_cost);

	    refreshData();
	    ext.put("orderId", orderId);
	}

    }

    /**
     * Reloads the order view from the current orderId and categoryId.
     */
    public void refreshData() {
	pkOrderView.refreshData(orderId, categoryId);
    }

    @Override
    public void onClick(View view) {
	if (view == submitBtn) {
	    toSubmit();
	}
    }

    private void toSubmit() {
	// Takes the order snapshot the view holds at the moment of submitting.
	JSONObject order = pkOrderView.getOrderInfo();
	String url = new StringBuilder().append(EnvMgr.getAppCtx())
		.append("/PackageAction/auth/confirmSpOrder.do").toString();
	Map<String, String> params = new HashMap<String, String>();
	params.put("orderId", orderId);
	params.put("order", JSON.toJSONString(order));
	params.put("emm", LogMgr.getInstance(this).getModelPath("提交订单"));
	params.put("cartIdList", JSON.toJSONString(cartIdList));
	HttpReq req = new HttpReq(url, params);
	req.setWhat(WHAT_SUBMIT);
	// A 30-second timeout, and caching is off so every submit reaches the server.
	req.setTimeout(30 * 1000);
	req.setShouldCache(false);
	HttpUtils.post(PackageOrderFormAct.this, req, handler);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    String rp = msg.getData().getString("response");
	    JSONObject jo = JSONObject.parseObject(rp);
	    switch (msg.what) {
	    case WHAT_SUBMIT:
		onSubmit(jo);
		break;
	    }
	}
    };

    private void onSubmit(JSONObject jo) {
	if (jo.getBooleanValue("success")) {
	    // On success "result" is the confirmed order id, overwriting the pre-order id before
	    // PayAct is opened with from="orderForm".
	    orderId = jo.getString("result");
	    Bundle bundle = new Bundle();
	    bundle.putString("orderId", orderId);
	    bundle.putString("from", "orderForm");
	    ActivityHelper.replaceAct(PackageOrderFormAct.this, PayAct.class,
		    bundle);
	} else {
	    // On failure the server's "msg" is shown as given.
	    Toast.makeText(PackageOrderFormAct.this, jo.getString("msg"),
		    Toast.LENGTH_SHORT).show();
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
	    Intent intent) {
	switch (requestCode) {
	case ACT_REQ_CHANGE_RECEIVER:
	    switch (responseCode) {
	    case ACT_RES_CHANGE_RECEIVER:
		// The "data" extra is the chosen address as a JSON string, handed straight to the order
		// view.
		String objStr = intent.getStringExtra("data");
		JSONObject obj = JSONObject.parseObject(objStr);
		pkOrderView.setUserAddress(obj);
		break;
	    }
	}
    }

    /**
     * Expects an Integer index first and a second argument. Only index 1 with Boolean false copies
     * the invoice info into the order view: onCallback(1, false) triggers setInvoiceInfo, while
     * onCallback(1, true) and other indexes do nothing.
     */
    private ICallback mainCallback = new ICallback() {
	@Override
	public void onCallback(Object... objects) {
	    if (objects.length > 1 && objects[0] instanceof Integer) {
		int index = Integer.parseInt("" + objects[0]);
		switch (index) {
		case 1:
		    if (objects[1] instanceof Boolean) {
			boolean isAdd = Boolean.parseBoolean("" + objects[1]);
			if (!isAdd) {
			    pkOrderView.setInvoiceInfo(invoiceView.getInvoiceInfo());
			}
		    }
		    break;
		}
	    }
	}
    };

    /**
     * Shows the first argument behind a yuan sign; a value of 128 displays as "￥128".
     */
    private ICallback costCallback = new ICallback() {

	@Override
	public void onCallback(Object... objects) {
	    if (null != objects && objects.length > 0) {
		orderAmount.setText("￥" + objects[0]);
	    }
	}
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// When returnOp closed the invoice panel, returning false stops here and the activity stays
	// open; otherwise the default back handling runs.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && returnOp()) {
	    return false;
	} else {
	    return super.onKeyDown(keyCode, event);
	}
    }

    @Override
    protected void onReturnClick(View v) {
	// The action bar return follows the same rule: it finishes only when no invoice panel had to
	// be closed.
	if (!returnOp()) {
	    finish();
	}
    }

    /**
     * 返回处理
     */
    private boolean returnOp() {
	// Returns true only when the invoice panel was visible and has just been closed.
	boolean isReturn = false;
	if (invoiceView.getVisibility() == View.VISIBLE) {
	    isReturn = true;
	    invoiceView.closeView();
	}
	return isReturn;
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();

    }

    @Override
    protected void onResume() {
	super.onResume();
    }
}
