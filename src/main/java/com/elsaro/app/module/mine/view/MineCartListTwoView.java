/*
 * Wraps a CartAdapter in a list and gives the host screen access to its selection state: the
 * selected item, the item choosing a station, and the station selector views. Callbacks set here
 * are forwarded into the adapter. setCartStation sends a station change to the server by posting
 * every goods line of an item with the chosen service id, or with 0 when the station was
 * cancelled.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.mine.adapter.CartAdapter;
import com.elsaro.app.module.mine.pojo.CartGoods;
import com.elsaro.app.module.mine.pojo.CartItem;
import com.elsaro.app.module.station.pojo.StationInfo;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineCartListTwoView extends ListView {
	private CartAdapter myAdapter;
	public ICallback onStationChangeListener;
	public ICallback refreshCostICallback;
	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * initView hands it to the adapter. It expects objects[1] to be the CartItem; with fewer than
	 * two arguments nothing happens, and any exception is printed and dropped.
	 */
	private ICallback onCancelStationListener = new ICallback() {
		
		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 1) {
					final CartItem ci = (CartItem) objects[1];
					ci.setStation(null);
					// 提交后台，取消所选服务站
					setCartStation(ci);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
	};


	public MineCartListTwoView(Context context) {
		super(context);
		initView();
	}

	public MineCartListTwoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		myAdapter = new CartAdapter();
		// Copied at construction, when this field is still null; a listener set later through the
		// setter is passed on to the adapter there.
		myAdapter.onStationChangeListener = onStationChangeListener;
		myAdapter.onCancelStationListener = onCancelStationListener;
		this.setAdapter(myAdapter);

	}

	public void updateGoods(JSONObject goods) {
	}

	public CartItem getSelectCarItem() {
		return this.myAdapter.selectItem;
	}

	public void setDatas(List<CartItem> list) {
		this.myAdapter.setDatas(this.getContext(), list);
	}

	/**
	 * Updates the adapter too, because initView copied only the initial null.
	 */
	public void setOnStationChangeListener(ICallback onStationChangeListener) {
		this.onStationChangeListener = onStationChangeListener;
		myAdapter.onStationChangeListener = onStationChangeListener;
	}

	public void setServiceItemViewAnchor(View bbarLayout) {
		myAdapter.serviceItemViewAnchor = bbarLayout;
	}
	
	public void setDeleteCallback(ICallback deleteCallback){
		myAdapter.deleteCallback = deleteCallback;
	}
	
	public void setStation(StationInfo stationInfo) {
		// Does nothing until the adapter has an item choosing a station; the redraw then shows the
		// new station on that row.
		if (myAdapter.selectStationItem != null) {
			myAdapter.selectStationItem.setStation(stationInfo);
			myAdapter.notifyDataSetChanged();
		}
	}

	public boolean hideServiceItemWin() {
		// Returns the focused selector's own result, or false when no selector is focused.
		if (myAdapter.focusStationSelectorView != null) {
			return myAdapter.focusStationSelectorView.hideServiceItemWin();
		}
		return false;
	}

	public void toSelectStation() {
		if (myAdapter.selectStationSelectorView != null) {
			myAdapter.selectStationSelectorView.selectStation();
		}
	}

	public void setServiceItemList(List<JSONObject> itemList, float cost) {
		// The selected item and the price view are each updated only if present, so either one can
		// be missing.
		if (myAdapter.selectItem != null) {
			myAdapter.selectItem.setServiceItems(itemList);
			myAdapter.selectItem.setServiceCost(cost);
		}
		if (myAdapter.selectStationSelectorView != null) {
			myAdapter.selectStationSelectorView.setItemPrice(itemList, cost);
		}
	}
	
	/**
	 * 提交后台，更新当前订单的服务站
	 */
	public synchronized void setCartStation() {
		// The synchronized lock on this view covers only building the request; the POST itself is
		// handed to HttpUtils.
		CartItem cartItem = this.myAdapter.selectStationItem;
		setCartStation(cartItem);
	}

	/**
	 * 提交后台，更新当前订单的服务站
	 */
	public synchronized void setCartStation(CartItem cartItem) {
		if (cartItem == null) {
			return;
		}
		try {
			String url = EnvMgr.getAppCtx() + "/CartAction/setCartStation.do";
			Map<String, String> params = new HashMap<String, String>();
			JSONArray cartList = new JSONArray();
			// Builds one entry per goods line. For example, an item with two goods and station
			// service id 7 yields two entries with SERVICE_ID 7, and after a cancel both entries
			// carry 0.
			for (CartGoods cartInfo : cartItem.getCartList()) {
				JSONObject cart = new JSONObject();
				cart.put("CAR_ID", cartItem.getCar().getCuid());
				cart.put("GOODS_ID", cartInfo.getGoodsId());
				cart.put("REC_ID", cartInfo.getRecId());
				if (cartItem.getStation() != null) {
					cart.put("SERVICE_ID", cartItem.getStation().getServiceId());
				} else {
					cart.put("SERVICE_ID", 0);
				}
				cartList.add(cart);
			}
			params.put("cartList", cartList.toJSONString());
			HttpReq req = new HttpReq(url);
			req.setParams(params);
			req.setShowMask(true);
			// No handler is passed, so the server's response is not read here.
			HttpUtils.post(getContext(), req, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void setRefreshCostICallback(ICallback refreshCostICallback) {
		this.refreshCostICallback = refreshCostICallback;
		myAdapter.refreshCostICallback = refreshCostICallback;
	}

	/**
	 * 获取本车库下选中的商品
	 * @return
	 */
	public CartItem getSelectDatas() {
		// Returns the same adapter object as getSelectCarItem.
		return this.myAdapter.selectItem;

	}

	public List<CartItem> getAlldatas() {
		// Returns the adapter's own list rather than a copy, so changes made by callers reach the
		// adapter.
		return this.myAdapter.datas;
	}

	public int getSelectStationId() {
		// Stays 0 when no item or no station is selected, the same value setCartStation sends for
		// no station.
		int stationId = 0;
		if (this.myAdapter.selectItem != null
				&& this.myAdapter.selectItem.getStation() != null) {
			stationId = this.myAdapter.selectItem.getStation().getServiceId();
		}
		return stationId;

	}

	public Map<Integer, CartGoods> getRecIdMap() {
		return this.myAdapter.recIdMap;
	}
	
	public void refreshView(){
		myAdapter.notifyDataSetChanged();
	}
}
