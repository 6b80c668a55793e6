/*
 * A shopping list view for a car's self-service maintenance items: it loads the matching goods,
 * lets the user tick goods and a service station, asks the server to reprice each change, and
 * submits the order. Data enters through refreshData, which sends a GET; every response comes back
 * through the handler and is routed by its request code to onInit, selectStation, initCost or
 * onBuy. selectGoods holds the same row objects that the adapter lists, and it is shared state
 * between the adapter, the cost request and the purchase request. setCost sends nothing until
 * isLoadCost has been set by the first successful onInit.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.common.widget.view.MyCheckBox;
import com.elsaro.app.module.shop.activity.ShopOrderFormAct;
import com.elsaro.app.module.shop.activity.ShopSelfHelpStationAct;
import com.elsaro.app.module.shop.adapter.ShopListGoodsMenuAdapter;
import com.elsaro.app.module.shop.adapter.ShopListStationMenuAdapter;
import com.elsaro.app.view.dialog.AdverDialog;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.list.NestListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Compound view that owns the goods list, the cost labels, the buy button and the station panel,
 * and reacts to clicks on the button, the station panel and the list rows.
 */
@SuppressLint("HandlerLeak")
public class ShopListView extends FrameLayout implements AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * Request codes passed to HttpReq.setWhat; they come back as msg.what so handleMessage can
	 * pick the callback for each kind of response.
	 */
	private static final int WHAT_INIT = 1;
	private static final int WHAT_TOBUY = 2;
	private static final int WHAT_SELECT = 3;
	private static final int WHAT_MODIFY_GOODS = 4;
	private NestListView listView;
	private MyAdapter adapter;
	private TextView countText;
	/**
	 * Rows the user has ticked; these are the adapter's own JSONObject instances, so values merged
	 * into a row by initCost also reach the next toBuy.
	 */
	private List<JSONObject> selectGoods = new  ArrayList<JSONObject>();
	private Context context;
	private TextView costText;
	private TextView addCart;
	private TextView topText;
	private JSONArray goodsList;
	private JSONObject stationInfo;
	private DialogReq dlgReq;
	/**
	 * Server-supplied dialog shown before buying; when it is null or empty, the buy button goes
	 * straight to toBuy.
	 */
	private JSONObject dialogData;
	/**
	 * Item ids last sent to or returned by the server; modifyStation and the goods menu's reload
	 * reuse them.
	 */
	private ArrayList<Integer> itemIdList;
	private ShopListStationView shopListStationView;
	/**
	 * Stays false until onInit succeeds, so the cost requests triggered while the first list is
	 * being filled are skipped.
	 */
	private boolean isLoadCost = false ;
	/**
	 * Service item ids from the last cost response; they are passed to the station menu and are
	 * null until one arrives.
	 */
	private ArrayList<Integer> svcItems;
	private int maintainType = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every HttpUtils call puts the raw body under the "response" key, and it is parsed
			// here once for all request kinds.
			String response = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(response);
			switch (msg.what) {
			case WHAT_INIT:
				onInit(jo);
				break;
			case WHAT_TOBUY:
				onBuy(jo);
				break;
			case WHAT_SELECT:
				selectStation(jo);
				break;
			case WHAT_MODIFY_GOODS:
				initCost(jo);
				break;
			
			}

		}
	};

	public ShopListView(Context context) {
		this(context, null);
	}

	public ShopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}


	/**
	 * Inflates the layout, caches the child views and wires listeners; when the station panel
	 * reports a new selection, the current goods are repriced through setCost.
	 */
	private void init() {
		LayoutInflater.from(context).inflate(R.layout.shop_list_view, this);
		listView = (NestListView) findViewById(R.id.shop_list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		topText  =  (TextView) findViewById(R.id.shop_list_top_text);
		costText = (TextView) findViewById(R.id.shop_list_cost);
		addCart =  (TextView) findViewById(R.id.shop_list_button);
		addCart.setOnClickListener(this);
		countText = (TextView) findViewById(R.id.shop_list_count);
		shopListStationView = (ShopListStationView) findViewById(R.id.shop_list_view_service_layout);
		shopListStationView.setOnClickListener(this);
		shopListStationView.selectCallback = new ICallback() {
			
			@Override
			public void onCallback(Object... objects) {
				setCost();
				
			}
		};
	}


	@Override
	public void onClick(View v) {
		// The buy button has three paths: go to registration when no user is logged in, show the
		// server's dialog when one is pending, or order directly.
		if(v == addCart){
			if(MainApp.getUserMgr().getUserInfo() == null){//未登陆
				ActivityHelper.toAct((Activity) getContext(), RegisterAct.class, null);
			}else if(dialogData != null && !dialogData.isEmpty()){
				showDialog(dialogData);
			}else{
				toBuy();
			}
			
		}else if(v == shopListStationView){
			stationDlg();
		}
		
	}
 
	/**
	 * Builds the confirmation dialog from the keys TITLE, BODY, LTEXT, RTEXT, LClick and RClick;
	 * each button runs its action string, then dismisses the dialog.
	 */
	private void showDialog(JSONObject obj){
		String title = obj.getString("TITLE");
		String body =  obj.getString("BODY");
		String LText =  obj.getString("LTEXT");
		String RText =  obj.getString("RTEXT");
		final String LClick =  obj.getString("LClick");
		final String RClick =  obj.getString("RClick");

		AdverDialog dialog = new AdverDialog(getContext());
		dialog.setContent(body);
		dialog.setTitle(title);
		dialog.setLeftBtn(LText,new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickDlg(LClick);
				if(dlgReq != null)
					dlgReq.dismiss();
			}

		});
		dialog.setRightBtn(RText,new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickDlg(RClick);
				if(dlgReq != null)
					dlgReq.dismiss();

			}

		});
		// dlgReq is assigned before the dialog is shown, so the button listeners above find it set
		// when a click happens.
		dlgReq = new DialogReq(dialog);
		DialogUtils.showDialog(context, dlgReq);
	}
	
	/**
	 * Only two action strings do anything; any other value, null included, just lets the caller
	 * dismiss the dialog.
	 */
	private void clickDlg(String key){
		if("toBuy".equals(key)){
			toBuy();
		}else if("setectStation".equals(key)){
			setectStation();
		}
	}

	/**
	 * Builds one cart entry per selected row with num, goodsId, buyType and itemId; fastjson's
	 * getIntValue gives 0 for a missing key. The response is handled by onBuy.
	 */
	private void toBuy() {
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		if (car != null) {
			List<JSONObject> cartList = new ArrayList<JSONObject>();
			for (int i = 0; i < selectGoods.size(); i++) {
				JSONObject obj = selectGoods.get(i);
				JSONObject g = new JSONObject();
				g.put("num", obj.getIntValue("goodsNum"));
				g.put("goodsId", obj.getIntValue("goodsId"));
				g.put("buyType", obj.getIntValue("buyType"));
				g.put("itemId", obj.getIntValue("itemId"));
				cartList.add(g);
			}
			String url = EnvMgr.getAppCtx()
					+ "/OrderAction/auth/requestOrder.do";
			Map<String, String> params = new HashMap<String, String>();
			params.put("carId", car.getCuid());
			params.put("cartList", JSON.toJSONString(cartList));
			// The station the user picked in the station panel is the one that is ordered.
			params.put("stationId", shopListStationView.getSelectServiceId() +"");
			HttpReq req = new HttpReq(url, params);
			req.setWhat(WHAT_TOBUY);
			req.setParams(params);
			req.setShouldCache(false);
			req.setShowMask(true);
			req.setMaskText("");
			HttpUtils.post(getContext(), req, handler);
		} else {
			Toast.makeText(getContext(), "还未选择车型", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * On success, wraps the new orderId in a JSON string under the bundle key "data" for the order
	 * form; otherwise shows the server's msg.
	 */
	private void onBuy(JSONObject jo) {
		if (jo.getBooleanValue("success")) {
			// 进入填单页面
			String orderId = jo.getJSONObject("result").getString("orderId");

			Bundle bundle = new Bundle();

			JSONObject data = new JSONObject();
			data.put("orderId", orderId);

			bundle.putString("data", data.toJSONString());

			ActivityHelper.toAct((Activity) getContext(), ShopOrderFormAct.class, bundle);
		} else {
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Stores the item ids and requests the project list; the response goes to onInit. Location is
	 * optional and is sent as "longitude,latitude". The ids are joined with commas, so [3, 7]
	 * becomes "3,7".
	 */
	public void refreshData(ArrayList<Integer> itemIdList){
		this.itemIdList = itemIdList;
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		if (car != null) {
			String url = EnvMgr.getAppCtx()
					+ "/SelfHelpAction/getSelfHelpProject.do";
			Map<String, String> params = new HashMap<String, String>();
			LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
			if (locationInfo != null) {
				params.put("cityName", locationInfo.getCityName());
				params.put("locationInfo", locationInfo.getLongitude() + ","
						+ locationInfo.getLatitude());
			}
			params.put("carId", car.getCuid());
			params.put("itemIdList", StringUtils.join(itemIdList, ","));
			// maintainType only takes effect if setMaintainType was called before this request.
			params.put("type", maintainType+"");
			HttpReq req = new HttpReq(url, params);
			req.setWhat(WHAT_INIT);
			req.setShowMask(true);
			HttpUtils.get(getContext(), req, handler);
		} else {
			Toast.makeText(getContext(), "还未设定车型！", Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	/**
	 * Asks the server for the data of another station using the stored item ids; this request
	 * shows no mask, and its response goes to selectStation.
	 */
	public void modifyStation(int stationId){
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		if (car != null) {
			String url = EnvMgr.getAppCtx()
					+ "/SelfHelpAction/getSPModifyStation.do";
			Map<String, String> params = new HashMap<String, String>();
			params.put("carId", car.getCuid());
			params.put("stationId", stationId + "");
			params.put("itemIdList",  StringUtils.join(itemIdList, ","));
			HttpReq req = new HttpReq(url, params);
			req.setWhat(WHAT_SELECT);
			HttpUtils.get(getContext(), req, handler);
		}else{
			Toast.makeText(getContext(), "还未设定车型！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows or hides the station panel depending on whether stationInfo came back, replaces
	 * dialogData (possibly with null) and then reprices the current selection.
	 */
	private void selectStation(JSONObject jo){
		if(jo.getBooleanValue("success")){
			JSONObject result = jo.getJSONObject("result");
			if(result != null){
				stationInfo = result.getJSONObject("stationInfo");
				if(stationInfo != null){
					shopListStationView.loadData(stationInfo);
					shopListStationView.setVisibility(View.VISIBLE);
				}else{
					shopListStationView.setVisibility(View.GONE);
				}
				
				this.dialogData = result.getJSONObject("DIALOG");
				
			}
			// Runs even when result is missing, so the cost request always follows a successful
			// station change.
			setCost();
		}
		
	}
	

	/**
	 * 初始化
	 * 
	 * @param jo
	 */
	private void onInit(JSONObject jo) {
		if (jo.getBooleanValue("success")) {
			JSONObject result = jo.getJSONObject("result");
			if (result != null) {
				goodsList = result.getJSONArray("goodsList");
				// With no goods to sell, the host is closed; this cast means the view must sit in
				// an Activity.
				if (goodsList == null || goodsList.isEmpty()) {
					Toast.makeText(getContext(),
							MainApp.getStringMgr().get("ShopListView.zwspsp", "暂无适配商品在售！"), Toast.LENGTH_LONG)
							.show();
					((Activity) getContext()).finish();
					return;
				}
				// setData resets the selection to the default rows; on the first load isLoadCost
				// is still false, so no cost request is sent from here, but on later loads one is.
				adapter.setData(context, goodsList);
				stationInfo = result.getJSONObject("stationInfo");
				shopListStationView.loadData(stationInfo);
				if(stationInfo != null){
					shopListStationView.setVisibility(View.VISIBLE);
				}else{
					shopListStationView.setVisibility(View.GONE);
				}
				String message = result.getString("message");
				// Shows the server's initial totals straight away, before the repricing request
				// below returns.
				JSONObject costJson = result.getJSONObject("COST");
				if(costJson != null){
					float serviceCost = costJson.getFloatValue("serviceAmount");
					int serviceCount = costJson.getIntValue("serviceCount");
					String goodsInfo = costJson.getString("goodsInfo");
					float orderAmount = costJson.getFloatValue("orderAmount");
					setCost(goodsInfo, orderAmount, serviceCost,
							serviceCount);
				}
				topText.setText(message);
				// The server may return a corrected id list as a JSON array string such as
				// "[3,7]"; it replaces the one passed to refreshData.
				String itemStr = result.getString("itemIdList");
				if(StringUtils.isNotBlank(itemStr)){
					itemIdList = (ArrayList<Integer>) JSONArray.parseArray(itemStr, Integer.class);
				}
				
				this.dialogData = result.getJSONObject("DIALOG");
				// Cost requests are allowed from here on; the setCost call that follows sends the
				// first one.
				this.isLoadCost = true;
				setCost();
			}
		} else {
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_LONG)
					.show();
		}

	}

	
	/**
	 * Non-positive item ids are ignored; otherwise the rows of that item are swapped for the given
	 * ones.
	 */
	public void addDatas(int itemId,JSONArray json){
		if(itemId <= 0)
			return;
		adapter.addData(itemId, json);
	}
	

	
	/**
	 * 选择 商品
	 * @param obj
	 */
	public void select(JSONObject obj,boolean isChecked){
		if(isChecked)
			addSelectGoods(obj);
		else
			removeSelectGoods(obj);
	}

	/**
	 * Collects the given rows and appends them in one batch, so selectGoodsChange and its cost
	 * request run once; a null array is ignored, but an empty one still refreshes the button
	 * state.
	 */
	private void addSelectGoods(JSONArray obj){
		if(obj ==null)
			return;
		List<JSONObject> ja = new ArrayList<JSONObject>();
		for(int i = 0;i<obj.size();i++){
			JSONObject jo = obj.getJSONObject(i);
			if(!selectGoods.contains(obj)){
				ja.add(jo);
			}
		}
		selectGoods.addAll(ja);
		selectGoodsChange();
	}
	
	/**
	 * Rows already selected are ignored and send no cost request.
	 */
	private void addSelectGoods(JSONObject obj){
		if(!selectGoods.contains(obj)){
			selectGoods.add(obj);
			selectGoodsChange();
		}
	}
	
	private void removeSelectGoods(JSONObject obj){
		if(selectGoods.contains(obj)){
			selectGoods.remove(obj);
			selectGoodsChange();
		}
	}
	
	/**
	 * An empty selection greys out and disables the buy button; any other change re-enables it.
	 * Either way the new selection is repriced.
	 */
	private void selectGoodsChange(){
		if(selectGoods.isEmpty()){
			addCart.setBackgroundResource(R.drawable.circle_gray_gray);
			addCart.setClickable(false);
		}else{
			addCart.setBackgroundResource(R.drawable.button_press_anim);
			addCart.setClickable(true);
		}
		setCost();
	}
	
	/**
	 * Sends the current selection for repricing; the response is handled by initCost. Each entry
	 * carries its row "id", which initCost uses to match the returned rows.
	 */
	private void setCost(){
		if(!isLoadCost){
			return ;
		}
		CarInfo car =  MainApp.getCarMgr().getCarInfo();
		if(car == null){
			Toast.makeText(getContext(), "还未选择车型", Toast.LENGTH_LONG).show();
			return ;
		}
		List<JSONObject> goodsList = new ArrayList<JSONObject>();
		for(int i = 0;i<selectGoods.size();i++){
			JSONObject obj = selectGoods.get(i);
			int num = obj.getIntValue("goodsNum");
			int goodsId = obj.getIntValue("goodsId");
			int buyType = obj.getIntValue("buyType");
			int itemId = obj.getIntValue("itemId");
			String id = obj.getString("id");
			JSONObject j = new JSONObject();
			j.put("goodsNum", num); 
			j.put("goodsId", goodsId); 
			j.put("buyType", buyType);
			j.put("itemId", itemId);
			j.put("id", id);
			goodsList.add(j);
		}
		String url = EnvMgr.getAppCtx()
				+ "/SelfHelpAction/getSPModifyGoods.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", car.getCuid());
		params.put("goodsList", JSON.toJSONString(goodsList));
		//起始选择的售后站点
		params.put("stationId", shopListStationView.getServiceId()+"");
		//选择的售后站点
		params.put("selectStation", shopListStationView.getSelectServiceId()+"");
		// City name is optional here, and no coordinates are sent.
		LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
		if (locationInfo != null) {
			params.put("cityName", locationInfo.getCityName());
		}
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_MODIFY_GOODS);
		req.setParams(params);
		req.setShouldCache(false);
		req.setShowMask(true);
		req.setMaskText("");
		HttpUtils.post(getContext(), req, handler);
	}
	
	/**
	 * On success, updates the totals, svcItems and dialogData, then copies every key of each
	 * returned goods row onto the adapter row whose id matches, ignoring case, and redraws the
	 * list. Any exception is printed, and the updates after it are skipped.
	 */
	private void initCost(JSONObject jo){
		
		try {
			if(jo.getBooleanValue("success")){
				JSONObject costJson = jo.getJSONObject("result");
				if(costJson != null){
					float serviceCost = costJson.getFloatValue("serviceAmount");
					int serviceCount = costJson.getIntValue("serviceCount");
					String goodsInfo = costJson.getString("goodsInfo");
					float orderAmount = costJson.getFloatValue("orderAmount");
					setCost(goodsInfo, orderAmount, serviceCost,
							serviceCount);
					svcItems = (ArrayList<Integer>) JSONArray.parseArray(costJson.getString("svcItems"), Integer.class);
					dialogData = costJson.getJSONObject("DIALOG");
					JSONArray goodsL = costJson.getJSONArray("goodsList");
					if(goodsL != null){
						for(int i =0;i<goodsL.size();i++){
							JSONObject g = goodsL.getJSONObject(i);
							String id = g.getString("id");
							if(adapter != null && adapter.json != null){
								for(int j = 0;j<adapter.json.size();j++){
									JSONObject og = adapter.json.getJSONObject(j);
									String otherId = og.getString("id");
									if(id.equalsIgnoreCase(otherId)){
										for(String key : g.keySet()){
											// The whole returned row overwrites the local one, key
											// by key; keys the server did not send are kept.
											og.put(key, g.get(key));
										}
									}
								}
							}
						}
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				
			}else{
				DialogUtils.showError(getContext(), jo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Formats amounts with "￥0.00", so 12.5 shows as "￥12.50"; the service count gets the suffix
	 * "项", so 2 shows as "2项".
	 */
	private void setCost(String goodsInfo,float orderAmount,float serviceCost,int serviceCount){
		try {
			DecimalFormat df = new DecimalFormat("￥0.00");
			countText.setText(goodsInfo);
			costText.setText(df.format(orderAmount));
			shopListStationView.setServiceCountAndCost(serviceCount+ "项", df.format(serviceCost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<Integer> getSelectServiceItem(){
		return svcItems;
	}
	
	public void setMaintainType(int maintainType) {
		this.maintainType = maintainType;
	}
	
	/**
	 * Opens the goods menu for the tapped row. Code 3 reloads the whole list with the stored item
	 * ids; code 4 selects that row and reprices.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		ICallback callback = new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				try {
					if(objects != null && objects.length > 0){
						// The code is read through its string form, so an Integer 4 becomes "4"
						// and then 4; a value that is not numeric throws and is caught below.
						int code = Integer.parseInt("" + objects[0]);
						if(code == 3){
							refreshData(itemIdList);
						}else if(code == 4){
							select(adapter.json.getJSONObject(position), true);
							// If select just added the row, it has already sent one cost request,
							// so this sends a second; for a row that was already selected, this is
							// the only one.
							setCost();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		ShopListGoodsMenuAdapter gmAdapter = new ShopListGoodsMenuAdapter();
		gmAdapter.show(getContext(), adapter.json, position, callback);
		
	}

	/**
	 * Opens the station menu with the last service items and the initial station id; code 2 from
	 * the menu opens the station picker.
	 */
	private void stationDlg(){
		ICallback callback = new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				try {
					if(objects != null && objects.length > 0){
						int code = Integer.parseInt("" + objects[0]);
						if(code == 2){
							setectStation();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		ShopListStationMenuAdapter smAdapter = new ShopListStationMenuAdapter();
		smAdapter.show(context, getSelectServiceItem(), shopListStationView.getServiceId(), callback);
	}
	
	/**
	 * Starts the station picker with request code 12; Android delivers the result to the host
	 * Activity's onActivityResult, not to this view.
	 */
	private void setectStation(){
		Bundle bundle = new Bundle();
		ActivityHelper.toActForResult((Activity) getContext(), ShopSelfHelpStationAct.class, bundle, 12);
	}
	
	/**
	 * List adapter over the goods rows; json is public because the outer class reads and merges
	 * into its rows directly.
	 */
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public JSONArray json = new JSONArray();

		public MyAdapter(){
			
		}
		/**
		 * mInflater is assigned only here, so rows can only be built after setData has run. The
		 * selection is cleared even when json is null.
		 */
		public void setData(Context context,JSONArray json){
			mInflater = LayoutInflater.from(context);
			selectGoods.clear();//释放选择的
			if(json != null){
				this.json = json;
				defaultDelect();
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Replaces every row of itemId with the new rows, inserted where the first old one was.
		 * For row item ids [1,2,2,3] and itemId 2, index is 1; after removal the list is [1,3],
		 * and the new rows go in at position 1, before 3. With no match, they are appended.
		 */
		public void addData(int itemId, JSONArray json){
			if(json != null){
				
				List<JSONObject> dl = new ArrayList<JSONObject>();//删除的key
				Integer index = null;//第一个key 的位置
				for(int i = 0;i<this.json.size();i++){
					JSONObject jo = this.json.getJSONObject(i);
					if(jo.getIntValue("itemId") == itemId){
						if(index == null)
							index = i;
						dl.add(jo);
					}
				}
				
				for(JSONObject jo : dl){
					this.json.remove(jo);
					// Removed rows also leave the selection, although defaultDelect below rebuilds
					// it anyway.
					selectGoods.remove(jo);
				}
				
				if(index != null)
					this.json.addAll(index, json);
				else
					this.json.addAll(json);
				
				defaultDelect();
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Resets the selection to the default rows, those with type 1 and a non-zero goodsId,
		 * which drops any manual picks.
		 */
		private void defaultDelect(){
			selectGoods.clear();//重置 选择
			JSONArray ja = new JSONArray();
			for(int i = 0;i<json.size();i++){
				JSONObject jo = json.getJSONObject(i);
				if(jo.getIntValue("type") == 1 && jo.getIntValue("goodsId") != 0){
					ja.add(jo);
				}
			}
			addSelectGoods(ja);
		}
		

		@Override
		public int getCount() {
			return json.size();
		}

		@Override
		public Object getItem(int position) {
			return json.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; every item reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycles row views, keeping their child views in a ViewHolder stored as the view
			// tag.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shop_list_view_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.shop_list_view_item_img);
				holder.checkBox = (MyCheckBox) convertView.findViewById(R.id.shop_list_view_item_check);
				holder.serviceName = (TextView) convertView.findViewById(R.id.shop_list_view_item_serviceName);
				holder.name = (TextView) convertView.findViewById(R.id.shop_list_view_item_name);
				holder.num = (TextView) convertView.findViewById(R.id.shop_list_view_item_num);
				holder.oPrice = (TextView) convertView.findViewById(R.id.shop_list_view_item_oPrice);
				holder.sPrice = (TextView) convertView.findViewById(R.id.shop_list_view_item_sPrice);
				holder.numText = (TextView) convertView.findViewById(R.id.shop_list_view_item_numtext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final JSONObject jo = json.getJSONObject(position);
			int showType = jo.getIntValue("showType");
			
			String imgPath = jo.getString("goodsImg");
			
			// Relative image paths are prefixed with the image server; absolute http and https
			// URLs are used as given.
			if(StringUtils.isNotBlank(imgPath) && !imgPath.startsWith("http://") && !imgPath.startsWith("https://"))
				imgPath = EnvMgr.getImageServerCtx()+imgPath;
			DecimalFormat df = new DecimalFormat("￥0.00");
			ImageReq req = new ImageReq(holder.img, imgPath);
			ImageUtils.get(getContext(), req);
			//防抖动监听器
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				private Date time = new Date();
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(new Date().getTime()-time.getTime() > 300){
						select(jo, isChecked);
						time = new Date();
					}
					
				}
			});

			if(selectGoods.contains(jo)){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			//点击CheckBox不触发点击事件
			holder.checkBox.setClickable(true);

			// showType 1, 3 and 4 show quantity and sale price; 4 colours the item name red. 1 and
			// 4 also show the market price struck through, and 3 hides it. 2 hides the quantity
			// and prices; any other value changes none of these views.
			if(showType == 1 || showType == 3 || showType == 4){
				holder.serviceName.setText(jo.getString("itemName"));
				if(showType == 4){
					holder.serviceName.setTextColor(getResources().getColor(R.color.red));
				}else{
					holder.serviceName.setTextColor(getResources().getColor(R.color.theme_font_gray));
				}
				holder.numText.setVisibility(View.VISIBLE);
				holder.oPrice.setVisibility(View.VISIBLE);
				holder.sPrice.setVisibility(View.VISIBLE);
				holder.num.setVisibility(View.VISIBLE);
				holder.name.setText(jo.getString("goodsName"));
				holder.num.setText(jo.getString("goodsNum"));
				float marketPrice = jo.getFloatValue("marketPrice");
				float goodsPrice = jo.getFloatValue("goodsPrice");
				holder.sPrice.setText(df.format(goodsPrice));
				if(showType == 1 || showType ==4){
					holder.oPrice.setText(df.format(marketPrice));
					holder.oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
					holder.oPrice.setVisibility(View.VISIBLE);
				}else{
					holder.oPrice.setVisibility(View.GONE);
				}
			}else if(showType == 2){
				holder.serviceName.setText(jo.getString("itemName"));
				holder.name.setText(jo.getString("goodsName"));
				holder.numText.setVisibility(View.GONE);
				holder.oPrice.setVisibility(View.GONE);
				holder.sPrice.setVisibility(View.GONE);
				holder.num.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	
	/**
	 * Holds the child views of one recycled row so getView does not look them up again on each
	 * bind.
	 */
	public final class ViewHolder {
        public MyCheckBox checkBox;
        public ImageView img;
        public TextView serviceName;
        public TextView name;
        public TextView numText;
        public TextView num;
        public TextView oPrice;
        public TextView sPrice;
    }

}
