/*
 * Checkout screen for one membership type. The caller first passes a type id to refreshData, which
 * fetches that type and fills in the title, memo, count and price; the id is kept for the later
 * purchase. The buy button sends users who are not logged in to registration, and otherwise posts
 * a purchase with the city, car and type id. Both requests report back through one Handler keyed
 * by message code, which parses the JSON reply and either updates the view or, after a successful
 * purchase, opens the payment screen.
 */
package com.elsaro.app.module.membership.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserCarInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.view.MineCartListTwoView;
import com.elsaro.app.module.shop.activity.PayAct;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class MemberShipCartView extends LinearLayout implements View.OnClickListener {
	private LocationInfo info;
	private TextView goodsNumView, totalPriceView;
	private TextView memberMemo, memberNamelbl, memberPricelbl, memberTitle;
	private Button confirmBtn, rtnBtn;
	private DialogReq dialogReq;
	private PopupWindow popp;

	private View listLayout, bbarLayout, emptyLayout;
	private MineCartListTwoView listView;
	private ImageView bgImage;
	private boolean isMask = false;
	private boolean isLoad = false;
	private String memberTypeId = "";
	long getTime = 0L;
	long refTime = 100L;

	/**
	 * Message codes set on each request and switched on in handler; only WHAT_INIT and
	 * WHAT_CONFIRM have cases, and any other code is ignored.
	 */
	private static final int WHAT_INIT = 1;
	private static final int WHAT_CONFIRM = 2;
	private static final int WHAT_CART_DELETE = 3;
	private static final int WHAT_COST = 4;

	public MemberShipCartView(Context context) {
		super(context);
		initView();
	}

	public MemberShipCartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.membership_cart_view, this, true);
		setOrientation(VERTICAL);
		listLayout = findViewById(R.id.membership_cart_view_list_layout);
		listLayout.setVisibility(View.VISIBLE);
		bbarLayout = findViewById(R.id.membership_cart_view_topaybar);
		bbarLayout.setVisibility(View.VISIBLE);
		goodsNumView = (TextView) findViewById(R.id.membership_cart_view_goodsNum_value);
		totalPriceView = (TextView) findViewById(R.id.membership_cart_view_totalprice_value);
		memberTitle=(TextView) findViewById(R.id.membership_cart_view_title);
		memberMemo=(TextView)findViewById(R.id.membership_cart_view_memo);
		confirmBtn = (Button) findViewById(R.id.membership_cart_view_bbar_buy);
		confirmBtn.setOnClickListener(this);

		// Location is read once, at creation, so the city sent with a purchase is the one known
		// then, or empty if there was none.
		info = MainApp.getLocationMgr().getLastLocationInfo();
	}

	@Override
	public void onClick(View v) {
		if (v == confirmBtn) {
			if (MainApp.getUserMgr().getUserInfo() == null) {
				login();
			} else {
				confirmBuy();
			}
		} else if (v == rtnBtn) {
			ActivityHelper.toAct((Activity) getContext(), HomeAct.class, null);
		}
	}

	/**
	 * Casts getContext() to Activity, so this view must be created with an Activity context; the
	 * same holds for every ActivityHelper call here.
	 */
	private void login() {
		ActivityHelper.toAct((Activity) getContext(), RegisterAct.class, null);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_INIT:
				onInit(jo);
				break;
			case WHAT_CONFIRM:
				onSubmit(jo);
				break;

			default:
				break;
			}
		}

	};

	public void refreshData(String memberShipTypeId) {
		try {
			// Stored for confirmBuy, so this must run before a purchase; otherwise the empty
			// default id is sent.
			memberTypeId = memberShipTypeId;
			String url = EnvMgr.getAppCtx()
					+ "/MemberShipAction/getMemberShipTypeById.do";
			Map<String, String> params = new HashMap<String, String>();
			params.put("membershiptypeid", memberShipTypeId);
			HttpReq req = new HttpReq(url);
			req.setWhat(WHAT_INIT);
			req.setParams(params);
			req.setShouldCache(false);
			req.setShowMask(true);
			isMask = true;
			HttpUtils.get(getContext(), req, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void confirmBuy() {
		int stationId = 0;
		UserCarInfo carInfo = MainApp.getCarMgr().getMyCarInfo();
		String url = EnvMgr.getAppCtx()
				+ "/MemberShipAction/confirmBuyMemberShip.do";
		Map<String, String> params = new HashMap<String, String>();
		// With no location the city is sent empty, and with no car carId is sent as 0; stationId
		// is fixed at 0.
		params.put("city", info != null ? info.getCityName() : "");
		params.put("carId", carInfo != null ? carInfo.getCuid() : "0");
		params.put("membershiptypeid", memberTypeId);
		params.put("stationId", "" + stationId);
		
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_CONFIRM);
		req.setParams(params);
		req.setShouldCache(false);
		req.setShowMask(true);
		req.setMaskText("");
		isMask = true;
		// The reply comes back to handler as WHAT_CONFIRM and goes to onSubmit.
		HttpUtils.post(getContext(), req, handler);
	}

	private void onSubmit(JSONObject jo) {
		if (jo.getBooleanValue("success")) {
			// Here result arrives as a JSON string rather than an object, so it is parsed a second
			// time to read ORDER_ID.
			JSONObject orderInfo=JSONObject.parseObject(jo.getString("result"));
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderInfo.getString("ORDER_ID"));
			bundle.putString("from", "orderForm");
			// Opens the payment screen through replaceAct, passing the order id and
			// from=orderForm.
			ActivityHelper.replaceAct((Activity) getContext(), PayAct.class,
					bundle);
		} else {
			Toast.makeText(getContext(), jo.getString("msg"),Toast.LENGTH_SHORT).show();
		}
	}

	private void onInit(JSONObject jo) {
		if (jo.getBooleanValue("success")) {
			// Here result is read directly as a JSON object; the quantity is fixed at 1, so the
			// total shown equals the type's DISCOUNT_PRICE.
			JSONObject memberType = jo.getJSONObject("result");
			memberMemo.setText(memberType.getString("TYPE_NOTE"));
			memberTitle.setText(memberType.getString("TYPE_NAME"));
			goodsNumView.setText("1");
			totalPriceView.setText(memberType.getString("DISCOUNT_PRICE"));
		} else {
			Toast.makeText(getContext(), jo.getString("msg"),Toast.LENGTH_SHORT).show();
		}
	}
}
