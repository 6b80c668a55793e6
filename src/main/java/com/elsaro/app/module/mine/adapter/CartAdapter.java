/*
 * Displays a shopping cart grouped by car. Each outer row is a CartItem with a car name, a group
 * check box, a nested ListView of its goods and a station selector. At most one group is the
 * selected one (selectItem), and many rows compare themselves against it by identity to choose how
 * they look and whether their goods can be toggled. Goods rows are bound by the inner
 * CartGoodsAdapter, and their listeners read a GoodsHolder from the clicked view's tag to change
 * check state, quantity, deletion or buy type. After each change they rebind through
 * notifyDataSetChanged and call refreshCost; quantity and buy-type changes are also posted to
 * server endpoints.
 */
package com.elsaro.app.module.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.mine.pojo.CartGoods;
import com.elsaro.app.module.mine.pojo.CartItem;
import com.elsaro.app.module.shop.activity.GoodsDetailAct;
import com.elsaro.app.module.station.view.StationSelectorView;
import com.elsaro.app.view.dialog.ListDialog;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CartAdapter extends BaseAdapter {
	/**
	 * Set only by setDatas, which getView, the long-press dialog and both HTTP posts rely on, so
	 * setDatas must be called before the list is shown.
	 */
	private Context context;
	public List<CartItem> datas;
	/**
	 * Goods of every group indexed by rec id, filled in setDatas; when two goods share a rec id,
	 * the later one replaces the earlier entry.
	 */
	public Map<Integer, CartGoods> recIdMap = new HashMap<Integer, CartGoods>();
	/** 当前被选中的CartItem对象 */
	public CartItem selectItem;
	/** 当前选择网点的CartItem对象 */
	public CartItem selectStationItem;
	/**
	 * Called through refreshCost after every change that can alter the total: group or goods
	 * toggling, quantity, deletion and a successful buy-type update.
	 */
	public ICallback refreshCostICallback;
	/**
	 * Receives (goods, cartItem) before the goods is removed from the local list, so the callback
	 * still sees it in cartItem's list.
	 */
	public ICallback deleteCallback;
	/**
	 * Both are handed unchanged to every station view in getView, so they must be assigned before
	 * rows are bound.
	 */
	public ICallback onStationChangeListener, onCancelStationListener;
	/** 当前服务网点对象 */
	public StationSelectorView selectStationSelectorView, focusStationSelectorView;
	/** 服务项目弹窗的锚点 */
	public View serviceItemViewAnchor;
	/**
	 * The last long-press dialog shown, kept so each menu entry's click handler can dismiss it.
	 */
	private DialogReq dlgReq;
	
	/**
	 * If several items are checked, the last one in list order becomes selectItem; if none is
	 * checked, selectItem keeps whatever value it had before.
	 */
	public void setDatas(Context context, List<CartItem> datas){
		this.context = context;
		this.datas = datas;
		if(datas != null){
			for(CartItem cartItem : datas){
				if(cartItem.isChecked()){
					this.selectItem = cartItem;
				}
				List<CartGoods> gL = cartItem.getCartList();
				if(gL != null){
					for(CartGoods cg : gL){
						this.recIdMap.put(cg.getRecId(), cg);
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Passes a null array, so the callback's varargs parameter is null rather than an empty array.
	 */
	public void refreshCost(){
		if(refreshCostICallback != null){
			refreshCostICallback.onCallback((Object[])null);
		}
	}

	@Override
	public int getCount() {
		return this.datas != null ? this.datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated only for new rows; recycled rows reuse the holder stored in the tag,
		// so every field below must be set again on each bind.
		if(convertView == null){
			ItemHolder holder = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_cart_item, null);
			holder.carName = (TextView)convertView.findViewById(R.id.mine_cart_item_carname);
			holder.checkView = (CheckBox)convertView.findViewById(R.id.mine_cart_list_group_item_checkview);
			holder.checkLayout = convertView.findViewById(R.id.mine_cart_list_group_item_checklayout);
			holder.goodsList = (ListView)convertView.findViewById(R.id.mine_cart_item_goods_list);
			holder.stationView = (StationSelectorView)convertView.findViewById(R.id.mine_cart_item_station);
			convertView.setTag(holder);
		}
		ItemHolder holder = (ItemHolder)convertView.getTag();
		CartItem cartItem = this.datas.get(position);
		CarInfo carInfo = cartItem.getCar();
		if(carInfo != null){
			holder.carName.setText(carInfo.getCarName());
		}
		// A fresh goods adapter is created on every bind, so any outer notifyDataSetChanged also
		// rebuilds the nested goods rows against the current selectItem.
		CartGoodsAdapter goodsAdapter = new CartGoodsAdapter();
		goodsAdapter.setDatas(cartItem.getCartList(), cartItem);
		holder.goodsList.setAdapter(goodsAdapter);
		// The shared checkListener finds its group through this tag.
		holder.checkLayout.setTag(cartItem);
		holder.checkLayout.setOnClickListener(this.checkListener);
		
		// Identity comparison against the selected group; the selected row's station view is
		// remembered, and the stored value is refreshed each time that row is bound.
		if(this.selectItem == cartItem){
			holder.stationView.setSelect(true);
			holder.checkView.setChecked(true);
			this.selectStationSelectorView = holder.stationView;
		}else{
			holder.stationView.setSelect(false);
			holder.checkView.setChecked(false);
		}
		holder.stationView.setCartItem(cartItem);
		holder.stationView.setStation(cartItem.getStation());
		holder.stationView.setOnStationChangeListener(this.onStationChangeListener);
		holder.stationView.setOnStationSelectListener(this.onStationSelectListener);
		holder.stationView.setOnServiceItemWinShowListener(this.onServiceItemWinShowListener);
		holder.stationView.setOnCancelStationListener(this.onCancelStationListener);
		
		List<JSONObject> itemList = cartItem.getServiceItems();
		holder.stationView.setItemPrice(itemList, cartItem.getServiceCost());
		return convertView;
	}
	
	/**
	 * Tapping the selected group clears the selection, leaving no group selected; tapping any
	 * other group selects it. The rebind then unchecks every other row, so only one group appears
	 * checked.
	 */
	private View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				CartItem cartItem = (CartItem)v.getTag();
				if(CartAdapter.this.selectItem == cartItem){
					CartAdapter.this.selectItem = null;
				}else{
					CartAdapter.this.selectItem = cartItem;
				}
				CartAdapter.this.notifyDataSetChanged();
				CartAdapter.this.refreshCost();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Expects the CartItem at objects[1]; calls with fewer than two arguments are ignored.
	 */
	private ICallback onStationSelectListener = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			try{
				if(objects != null && objects.length > 1){
					CartItem ci = (CartItem)objects[1];
					CartAdapter.this.selectStationItem = ci;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Stores the station view passed at objects[0], whose service-item popup is being shown.
	 */
	private ICallback onServiceItemWinShowListener = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			try{
				if(objects != null && objects.length > 0){
					CartAdapter.this.focusStationSelectorView = (StationSelectorView)objects[0];
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Cached views of one group row, kept in the row's tag.
	 */
	private class ItemHolder{
		private TextView carName;
		private CheckBox checkView;
		private View checkLayout;
		private ListView goodsList;
		private StationSelectorView stationView;
	}
	
	/**
	 * Binds the goods of one CartItem. Its cartItem is compared with the outer selectItem to
	 * decide each row's mode and which taps take effect.
	 */
	class CartGoodsAdapter extends BaseAdapter{

		public List<CartGoods> goodsData;
		public CartItem cartItem;
		/**
		 * Car cuid of the bound group, taken in setDatas when the group has a car.
		 */
		private String carId;
		
		public void setDatas(List<CartGoods> datas, CartItem cartItem){
			this.goodsData = datas;
			this.cartItem = cartItem;
			if(cartItem != null && cartItem.getCar() != null){
				this.carId = cartItem.getCar().getCuid();
			}
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return this.goodsData != null ? this.goodsData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.goodsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				GoodsHolder holder = new GoodsHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.mine_cart_goodsitem, null);
				holder.titleView = (TextView)convertView.findViewById(R.id.mine_cart_list_child_item_title);
				holder.priceView = (TextView)convertView.findViewById(R.id.mine_cart_list_child_item_price);
				holder.explain = (TextView)convertView.findViewById(R.id.mine_cart_list_child_item_explain);
				holder.imageView = (ImageView)convertView.findViewById(R.id.mine_cart_list_child_item_img);
				holder.minusView = (ImageView)convertView.findViewById(R.id.mine_cart_list_child_item_num_minus);
				holder.plusView = (ImageView)convertView.findViewById(R.id.mine_cart_list_child_item_num_plus);
				holder.numView = (EditText)convertView.findViewById(R.id.mine_cart_list_child_item_num);
				holder.checkView = (CheckBox)convertView.findViewById(R.id.mine_cart_list_child_item_checkview);
				holder.checkLayout = convertView.findViewById(R.id.mine_cart_list_child_item_checkLay);
				holder.twoLayout = convertView.findViewById(R.id.mine_cart_list_child_item_linearcheck);
				holder.selectorView = convertView.findViewById(R.id.mine_cart_list_child_item_checkview_select);
				holder.deleteView = convertView.findViewById(R.id.mine_cart_list_child_item_checkview_delete);
				convertView.setTag(holder);
			}
			GoodsHolder holder = (GoodsHolder)convertView.getTag();
			
			CartGoods goods = this.goodsData.get(position);
			// Holder gets the group, goods and adapter, so listeners can work from the view tag
			// alone.
			holder.cartItem = this.cartItem;
			holder.goods = goods;
			holder.adapter = CartGoodsAdapter.this;
			holder.titleView.setText(goods.getGoodsName());
			holder.priceView.setText(goods.getGoodsPrice()+"");
			holder.explain.setText(goods.getGoodsExplain());
			
			// trimToEmpty turns a null image into "", and relative paths get the image server
			// prefix, e.g. "goods/a.jpg" becomes image context + "/goods/a.jpg"; absolute http or
			// https URLs are used as they are.
			String imageSrc = StringUtils.trimToEmpty(goods.getGoodsImg());
			if(!imageSrc.startsWith("http://") && !imageSrc.startsWith("https://")){
				imageSrc = EnvMgr.getImageServerCtx()+"/"+imageSrc;
			}
			ImageReq req = new ImageReq(holder.imageView, imageSrc);
			ImageUtils.get(context, req);
			holder.numView.setText(goods.getGoodsNumber()+"");
			holder.minusView.setTag(holder);
			holder.minusView.setOnClickListener(onMinusBtnClick);
			holder.plusView.setTag(holder);
			holder.plusView.setOnClickListener(onPlusBtnClick);
			holder.checkLayout.setTag(holder);
			holder.selectorView.setTag(holder);
			holder.deleteView.setTag(holder);
			holder.checkLayout.setOnClickListener(checkGoodsListener);
			holder.selectorView.setOnClickListener(checkGoodsListener);
			holder.deleteView.setOnClickListener(deleteListener);
			
			// In the selected group, checked goods show checkLayout with a ticked box, and
			// unchecked goods hide it and show twoLayout instead. In any other group, every row
			// shows an unticked checkLayout whatever the goods' own flag is.
			if(CartAdapter.this.selectItem == cartItem){
				if(goods.isChecked()){
					holder.checkView.setChecked(true);
					holder.checkLayout.setVisibility(View.VISIBLE);
					holder.checkLayout.setClickable(true);
					holder.twoLayout.setVisibility(View.GONE);
				}else{
					holder.checkLayout.setVisibility(View.GONE);
					holder.twoLayout.setVisibility(View.VISIBLE);
				}
			}else{
				holder.checkView.setChecked(false);
				holder.checkLayout.setVisibility(View.VISIBLE);
				holder.twoLayout.setVisibility(View.GONE);
			}
			holder.titleView.setTag(holder);
			holder.titleView.setOnClickListener(onTitleClick);
			holder.imageView.setTag(holder);
			holder.imageView.setOnLongClickListener(imgOnLongListener);
			return convertView;
		}
		
	}

	/**
	 * Per-row state set on each bind and attached as the tag of every clickable child view.
	 */
	private class GoodsHolder{
		private CartGoods goods;
		private CartGoodsAdapter adapter;
		public CartItem cartItem;
		private TextView titleView, priceView, explain;
		private ImageView imageView;
		private EditText numView;
		private ImageView minusView, plusView;
		private CheckBox checkView;
		private View checkLayout, deleteView, selectorView;
		private View twoLayout;
	}

	/**
	 * Toggling works only inside the selected group; taps on goods of other groups do nothing.
	 */
	private View.OnClickListener checkGoodsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				GoodsHolder gh = (GoodsHolder)v.getTag();
				if(gh.cartItem == CartAdapter.this.selectItem){
					gh.goods.setChecked(!gh.goods.isChecked());
					CartAdapter.this.notifyDataSetChanged();
					CartAdapter.this.refreshCost();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * The count never drops below 1, e.g. 3 becomes 2, and 1 stays 1. The count is posted to the
	 * server in both cases.
	 */
	private View.OnClickListener onMinusBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				GoodsHolder holder = (GoodsHolder)v.getTag();
				CartGoods goods = holder.goods;
				CartItem ci = holder.cartItem;
				int num = goods.getGoodsNumber();
				if(num > 1){
					num--;
				}
				goods.setGoodsNumber(num);
				
				// The server call is fired before the local rebind, and it is given no response
				// handler, so its outcome is not checked here; ci must have a car, or the
				// exception is only printed.
				setCartNumber(ci.getCar().getCuid(), goods);
				CartAdapter.this.notifyDataSetChanged();
				CartAdapter.this.refreshCost();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * No upper limit: each tap adds one and posts the new count.
	 */
	private View.OnClickListener onPlusBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				GoodsHolder holder = (GoodsHolder)v.getTag();
				CartGoods goods = holder.goods;
				CartItem ci = holder.cartItem;
				int num = goods.getGoodsNumber();
				num++;
				goods.setGoodsNumber(num);
				
				setCartNumber(ci.getCar().getCuid(), goods);
				CartAdapter.this.notifyDataSetChanged();
				CartAdapter.this.refreshCost();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Notifies the host first, then removes the goods from the group's list with
	 * List.remove(Object). The rebind creates new inner adapters, so the row disappears.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				GoodsHolder holder = (GoodsHolder)v.getTag();
				CartGoods goods = holder.goods;
				CartItem cartItem = holder.cartItem;
				//调用删除
				if(CartAdapter.this.deleteCallback != null && goods != null){
					CartAdapter.this.deleteCallback.onCallback(goods, cartItem);
				}
				List<CartGoods> gL = cartItem.getCartList();
				if(gL != null){
					gL.remove(goods);
				}
				CartAdapter.this.notifyDataSetChanged();
				CartAdapter.this.refreshCost();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * 点击标题，跳到商品详情页面
	 */
	private View.OnClickListener onTitleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				GoodsHolder holder = (GoodsHolder)v.getTag();
				CartGoods goods = holder.goods;
				// Only positive goods ids open the detail page. The id goes as "cuid" inside a
				// JSON string under the bundle key "data", and context must be an Activity for the
				// cast.
				int goodsId = goods.getGoodsId();
				if(goodsId > 0){
					JSONObject datas = new JSONObject();
					datas.put("cuid", goodsId);
					datas.put("hideCar", false);
					String data = datas.toJSONString();
					Bundle bundle = new Bundle();
					bundle.putString("data", data);
					ActivityHelper.toAct((Activity)context, GoodsDetailAct.class, bundle);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * 长按图片，提示用户对该商品进行操作，查看详情/只买服务/只买商品/为我推荐商品
	 */
	private View.OnLongClickListener imgOnLongListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			try{
				GoodsHolder holder = (GoodsHolder)v.getTag();
				CartGoods goods = holder.goods;

				showLongDialog(goods);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Returning false reports the long press as not consumed.
			return false;
		}
	};

	/**
	 * menuMark is a bit set that chooses the entries: 1 shows details, 2 sets buyType 1, 4 sets
	 * buyType 2, and 8 sets buyType 0. For example, menuMark 6 shows only the two buy-only
	 * entries, in that order. With no bits set, no dialog is shown.
	 */
	private void showLongDialog(final CartGoods goods){
		if(goods != null){
			int menuMark = goods.getMenuMark();

			ListDialog dlg = new ListDialog(context);
			JSONArray ja = new JSONArray();
			JSONObject jo1 = new JSONObject();
			jo1.put("content", MainApp.getStringMgr().get("MineCartListView_CKXQ", "查看详情"));
			jo1.put("color", "#FF4A00");
			jo1.put("clickListener", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int goodsId = goods.getGoodsId();
					if(goodsId > 0){
						JSONObject datas = new JSONObject();
						datas.put("cuid", goodsId);
						datas.put("hideCar", false);
						String data = datas.toJSONString();
						Bundle bundle = new Bundle();
						bundle.putString("data", data);
						ActivityHelper.toAct((Activity)context, GoodsDetailAct.class, bundle);
					}

					if(dlgReq != null) {
						dlgReq.dismiss();
					}
				}
			});
			JSONObject jo2 = new JSONObject();
			jo2.put("content", MainApp.getStringMgr().get("MineCartListView_ZMFW", "只买服务"));
			jo2.put("color", MainApp.getStringMgr().get("MineCartListView_C", ""));
			jo2.put("clickListener", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					goods.setBuyType(1);
					setCartGoods(goods);

					if(dlgReq != null) {
						dlgReq.dismiss();
					}
				}
			});
			JSONObject jo3 = new JSONObject();
			jo3.put("content", MainApp.getStringMgr().get("MineCartListView_ZMGP", "只买商品"));
			jo3.put("color", MainApp.getStringMgr().get("MineCartListView_C", ""));
			jo3.put("clickListener", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					goods.setBuyType(2);
					setCartGoods(goods);

					if(dlgReq != null) {
						dlgReq.dismiss();
					}
				}
			});
			JSONObject jo4 = new JSONObject();
			jo4.put("content", MainApp.getStringMgr().get("MineCartListView_WWTJ", "为我推荐商品"));
			jo4.put("color", MainApp.getStringMgr().get("MineCartListView_C", "#FF4A00"));
			jo4.put("clickListener", new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					goods.setBuyType(0);
					setCartGoods(goods);

					if(dlgReq != null) {
						dlgReq.dismiss();
					}
				}
			});
			if((menuMark&1) > 0){
				ja.add(jo1);
			}
			if((menuMark&2) > 0){
				ja.add(jo2);
			}
			if((menuMark&4) > 0){
				ja.add(jo3);
			}
			if((menuMark&8) > 0){
				ja.add(jo4);
			}
			if(!ja.isEmpty()) {
				dlg.setData(ja);
				// Each new dialog replaces the stored request, so menu clicks dismiss the most
				// recently shown dialog.
				dlgReq = new DialogReq(dlg);
				DialogUtils.showDialog(context, dlgReq);
			}
		}
	}
	
	/**
	 * Posts the car id, rec id, goods id and current count as one JSON object in the "cart" form
	 * field, without a loading mask. Synchronized on the adapter.
	 */
	private synchronized void setCartNumber(String carId, CartGoods cartInfo){
		String url = EnvMgr.getAppCtx()+"/CartAction/setCartNumber.do";
		Map<String, String> params = new HashMap<String, String>();
		JSONObject cart = new JSONObject();
		cart.put("CAR_ID", carId);
		cart.put("REC_ID", cartInfo.getRecId());
		cart.put("GOODS_ID", cartInfo.getGoodsId());
		cart.put("GOODS_NUMBER", cartInfo.getGoodsNumber());
		params.put("cart", cart.toJSONString());
		
		HttpReq req = new HttpReq(url);
		req.setParams(params);
		req.setShowMask(false);
		HttpUtils.post(context, req, null);
	}

	/**
	 * Sends the goods as a one-element JSON list with its freshly set buyType. stationId comes
	 * from the selected group's station service id, or 0 when no group or station is selected.
	 */
	private synchronized void setCartGoods(CartGoods cartInfo){
		String url = EnvMgr.getAppCtx()+"/CartAction/setCartGoods.do";
		Map<String, String> params = new HashMap<String, String>();
		List<JSONObject> goodsL = new ArrayList<JSONObject>();
		JSONObject cart = new JSONObject();
		cart.put("recId", cartInfo.getRecId());
		cart.put("goodsId", cartInfo.getGoodsId());
		cart.put("goodsNum", cartInfo.getGoodsNumber());
		cart.put("buyType", cartInfo.getBuyType());
		goodsL.add(cart);

		params.put("goodsList", JSON.toJSONString(goodsL));
		int stationId = 0;
		if(selectItem != null && selectItem.getStation() != null){
			stationId = selectItem.getStation().getServiceId();
		}
		params.put("stationId", stationId+"");

		HttpReq req = new HttpReq(url);
		req.setParams(params);
		req.setShowMask(false);
		HttpUtils.post(context, req, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					// The response text is read from the message data under "response"; on success
					// the cost is refreshed, otherwise the error in the JSON is shown. A parse
					// failure is only printed.
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					if(jo.getBooleanValue("success")){
						CartAdapter.this.refreshCost();
					}else{
						DialogUtils.showError(context, jo);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
}
