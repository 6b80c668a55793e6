/*
 * Lets the user pick coupons for one order and saves each change to the server right away.
 * onCreate needs an "orderId" extra, seeds selectedBonus from an optional "bonusList" JSON array,
 * and fetches the order's usable coupons. Each tap toggles one coupon ID, keeps the previous
 * selection in lastSelectedBonus and sends the whole list. The reply either replaces the selection
 * with the server's list or rolls back to the saved copy. Both requests share one handler and are
 * told apart by their what codes.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.mine.view.MineBonusListView2;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 使用优惠券
 */
public class ShopOrderBonusListAct extends BaseActionBarReturnAct implements
		View.OnClickListener {
	private MineBonusListView2 view;
	/** 当前订单id */
	private String orderId;
	private Button selectBtn;
	/**
	 * Coupon IDs currently applied to the order, as the view shows them; taps change it and server
	 * replies overwrite it.
	 */
	private List<Integer> selectedBonus = new ArrayList<Integer>();
	/** 提交修改前的已选优惠券 */
	private List<Integer> lastSelectedBonus = new ArrayList<Integer>();
	/**
	 * Request codes set with setWhat and read back from msg.what in the handler.
	 */
	private static final int GET_ORDER_LIST = 111;
	private static final int USE_ORDER_LIST = 222;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rp = msg.getData().getString("response");
			JSONObject object = JSONObject.parseObject(rp);
			JSONArray list;
			switch (msg.what) {
			case GET_ORDER_LIST:
				if (object.getBooleanValue("success")) {
					JSONArray datas = object.getJSONArray("result");
					controlView(datas);
					view.setDatas(datas);
				} else {
					Toast.makeText(ShopOrderBonusListAct.this,
							object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			case USE_ORDER_LIST:
				if (object.getBooleanValue("success")) {
					// On success the server's returned ID list becomes the selection, so the view
					// shows what was actually saved rather than only the local toggle.
					list = object.getJSONArray("result");
					selectedBonus.clear();
					for (int i = 0; i < list.size(); i++) {
						int bonusId = list.getIntValue(i);
						selectedBonus.add(bonusId);
					}
				} else {
					// On failure the snapshot taken before the tap is restored; for example, [4]
					// toggled to [4, 9] and rejected goes back to [4].
					selectedBonus.clear();
					selectedBonus.addAll(lastSelectedBonus);
					Toast.makeText(ShopOrderBonusListAct.this,
							object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				// Runs on both outcomes so the check marks always match selectedBonus.
				view.setSelectData(selectedBonus);
				break;
			}

		};
	};
	private ICallback bonusCallback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			try {
				JSONObject object = (JSONObject) objects[0];
				int bonusId = object.getIntValue("bonusId");
				// This is a copy, not a reference, so the toggle below cannot change the rollback
				// snapshot.
				lastSelectedBonus = new ArrayList<Integer>(selectedBonus);
				if (selectedBonus.contains(bonusId)) {// 已被选中
					// Removes by value through Integer.valueOf, because remove(int) would treat
					// the ID as a list index.
					selectedBonus.remove(Integer.valueOf(bonusId));
				} else {
					selectedBonus.add(bonusId);
				}
				useBonus(selectedBonus);
				// The confirm button appears only after the first change.
				btnLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private View btnLayout;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("使用优惠券");
		setContentView(R.layout.shop_order_bonus_list_act);
		Bundle bundle = getIntent().getExtras();
		orderId = bundle.getString("orderId");
		if (StringUtils.isBlank(orderId)) {
			Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
			finish();
		}
		String bonusListStr = bundle.getString("bonusList");
		if (StringUtils.isNotBlank(bonusListStr)) {
			JSONArray blist = JSON.parseArray(bonusListStr);
			if (blist != null && blist.size() > 0) {
				for (int i = 0; i < blist.size(); i++) {
					Integer id = blist.getInteger(i);
					selectedBonus.add(id);
				}
			}
		}
		emptyView = findViewById(R.id.order_empty_view);
		emptyView.setVisibility(View.GONE);
		view = (MineBonusListView2) findViewById(R.id.order_bonus_list);
		view.setUseBonus(true);
		view.setICallBack(bonusCallback);
		selectBtn = (Button) findViewById(R.id.order_select_btn);
		selectBtn.setOnClickListener(this);
		btnLayout = findViewById(R.id.btn_layout);
		// Hidden until a coupon is toggled.
		btnLayout.setVisibility(View.GONE);
		// Shows the selection passed in before the coupon list arrives.
		view.setSelectData(selectedBonus);
		refreshData();
	}

	private void refreshData() {
		// orderId is appended to the query string as given.
		String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/BonusAction/auth/queryOrderEnableBonusList.do?orderId=")
				.append(orderId).toString();
		HttpReq req = new HttpReq(url);
		req.setShowMask(true);
		req.setWhat(GET_ORDER_LIST);
		HttpUtils.get(ShopOrderBonusListAct.this, req, handler);
	}

	/**
	 * 使用优惠券
	 */
	private void useBonus(List<Integer> bonusIdS) {
		String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/OrderAction/auth/modifyOrderBonus.do").toString();

		Map<String, String> params = new HashMap<String, String>();

		params.put("orderId", orderId);
		// The full selection, not just the toggled ID, is sent as a JSON array such as [4,9].
		params.put("bonusList", JSONArray.toJSONString(bonusIdS));
		HttpReq req = new HttpReq(url, params);
		req.setMaskText("正在提交申请，请稍后...");
		req.setShowMask(true);
		req.setWhat(USE_ORDER_LIST);
		HttpUtils.get(ShopOrderBonusListAct.this, req, handler);
	}

	@Override
	public void onClick(View view) {
		if (view == selectBtn) {
			// Returns result code 100011 with no data, since useBonus has already saved the
			// choices.
			setResult(100011, null);
			finish();
		}
	}

	/**
	 * A null or empty coupon list shows the empty view instead.
	 */
	private void controlView(JSONArray array) {
		if (array == null || array.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
}
