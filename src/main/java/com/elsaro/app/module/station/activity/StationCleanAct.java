/*
 * Shows one station's clean-service details, lets the user pick service items and a bonus, and
 * submits the purchase. initAct needs a non-blank cuid extra and finishes without one. It then
 * requests the details with the cuid, the type and, when known, the last location. One shared
 * handler serves both the detail request and the buy request, told apart by the what code. Details
 * fill the view and keep bonusList; a successful buy replaces this screen with PayAct for the new
 * ORDER_ID. Both selection callbacks recompute cost from datas and update the pay button. buyItems
 * sends item ids from datas and bonus ids from the view's check set.
 */
package com.elsaro.app.module.station.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.view.SelectDialogView;
import com.elsaro.app.module.shop.activity.PayAct;
import com.elsaro.app.module.station.view.StationCleanDetailView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 门店信息详情.
 */
public class StationCleanAct extends BaseActionBarReturnAct implements
        View.OnClickListener {
    /**
     * Formats cost with two decimals for the pay button; for example, 70.0 becomes "70.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    //门店id
    private String cuid;
    /**
     * Selected service items as last reported by the detail view. It stays null until the first
     * item selection.
     */
    private Set<JSONObject> datas;
    private Button buyItem;
    /**
     * Read with getInt, so a missing type extra gives 0. It goes to the view and to the detail
     * request.
     */
    private int type;
    LocationInfo info;
    /**
     * Total shown on the pay button. It is reset to 0 and summed again on every item or bonus
     * change.
     */
    private float cost = 0.00f;
    //优惠列表
    private JSONArray bounsList;
    //显示布局
    private StationCleanDetailView view;
    private RelativeLayout btnLayout;
    /**
     * 门店信息
     */
    private static final int STATION_ASK_INFO = 111;
    /**
     * 门店购买服务项目
     */
    private static final int STATION_TO_BUY_ITEMS = 222;

    /**
     * Request code used when a user who is not logged in is sent to RegisterAct from the pay
     * button.
     */
    public static final int STATION_CLEAN_ITEM_BUY = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct();
    }
    
    private void initAct(){
    	setContentView(R.layout.station_clean_act_view);
    	setTitle(R.string.clean_station);
    	//传递的值
    	Bundle bundle = getIntent().getExtras();
    	// The return after finish is needed because finish only schedules closing; without it, the
    	// setup below would run with no cuid.
    	if (bundle == null || StringUtils.isBlank(bundle.getString("cuid"))){
    		Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
    		finish();
    		return;
    	}
    	
    	cuid = bundle.getString("cuid");
    	type = bundle.getInt("type");
    	view = (StationCleanDetailView) this.findViewById(R.id.station_clean_detail_view);
    	view.setType(type);
    	view.setItemCleanClick(cleanListClick);
    	view.setBonusClick(bounsCallback);
    	// Hidden until a successful detail response makes it visible.
    	view.setVisibility(View.GONE);
    	btnLayout = (RelativeLayout)this.findViewById(R.id.bblinear_layout);
    	buyItem = (Button)this.findViewById(R.id.buy_items_view);
    	
    	info = MainApp.getLocationMgr().getLastLocationInfo();
    	btnLayout.setVisibility(View.VISIBLE);
    	refreshData(cuid, type);
    }
    
    //请求门店详情
    private void refreshData(String id,int type){
    	String url = EnvMgr.getAppCtx() + "/StationAction/getStationDetails.do";
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("serviceId", id);
		paramMap.put("type", type + "");
		paramMap.put("emm", LogMgr.getInstance(this).getModelPath("StationCleanAct"));
		// The location is sent only when known, as a JSON string with long and lat keys.
		if (info != null) {
			JSONObject locObj = new JSONObject();
			locObj.put("long", info.getLongitude());
			locObj.put("lat", info.getLatitude());
			paramMap.put("locationInfo", locObj.toString());
		}
    	HttpReq httpReq = new HttpReq(url, paramMap);
        httpReq.setWhat(STATION_ASK_INFO);
        httpReq.setShowMask(true);
        HttpUtils.get(this, httpReq, handler);
    }
    
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rp = msg.getData().getString("response");
            // Both requests share this parse. The what code set on each HttpReq picks the branch.
            JSONObject result = JSON.parseObject(rp);
            switch (msg.what) {
                case STATION_ASK_INFO:{
                	boolean success = result.getBooleanValue("success");
					if(success){
						JSONObject data= result.getJSONObject("result");
						view.setViewData(data);
						// Kept for cleanListClick, which prices items against these bonuses. It
						// stays null if the response has no bonusList.
						bounsList = data.getJSONArray("bonusList");
						view.setVisibility(View.VISIBLE);
					}else {
						//隐藏布局
						view.setVisibility(View.GONE);
						Toast.makeText(StationCleanAct.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
                }
                    break;
                case STATION_TO_BUY_ITEMS:{
                	boolean success = result.getBooleanValue("success");
					if(success){
						JSONObject data= result.getJSONObject("result");
						String orderId = data.getString("ORDER_ID");
						Bundle bundle = new Bundle();
	                    bundle.putString("orderId", orderId);
	                    bundle.putString("from", "orderForm");
	                    // PayAct gets the order id plus from set to orderForm, and replaceAct
	                    // takes this screen's place.
	                    ActivityHelper.replaceAct(StationCleanAct.this, PayAct.class, bundle);
					} else {
						Toast.makeText(StationCleanAct.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
                	break;
                default:
                	break;
            }
        }

    };
    
    private ICallback cleanListClick = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			// The second argument is the view's selected-item set. It is stored so that
			// bounsCallback and buyItems work on the same selection.
			datas = (Set<JSONObject>) objects[1];
			view.addCheckData(datas);
			float cost_ = 0.0f;
			//有选择的数据
			if (datas != null && datas.size() != 0){
				// cost is summed over every selected item.
				cost = 0;
				for (JSONObject object : datas){
					// An item's price is its SERVICE_ITEM_COST, unless a bonus lists its
					// SERVICE_ITEM_ID in USE_SERVICE_ID; then the first such bonus's MONEY
					// replaces the price. For example, items costing 30 and 50, with one bonus
					// covering the second at MONEY 40, give 30 + 40 = 70, and the button shows
					// 70.00.
					cost_ = object.getFloatValue("SERVICE_ITEM_COST");
					if (bounsList != null) {
						for (int i = 0;i < bounsList.size(); i++){
							JSONObject bouns = bounsList.getJSONObject(i);
							// USE_SERVICE_ID is cast to a List of Integer and matched with
							// contains against an int id, so ids parsed as other number types do
							// not match.
							List<Integer> itemsIds = (List<Integer>) bouns.get("USE_SERVICE_ID");
							if (itemsIds.contains(object.getIntValue("SERVICE_ITEM_ID"))){
								cost_ = bouns.getFloatValue("MONEY");
								break;
							}
						}
					}
					cost += cost_;
				}
				buyItem.setText("支付"+ df.format(cost)+"元");
				buyItem.setClickable(true);
				buyItem.setOnClickListener(StationCleanAct.this);
		        buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
			}else {
				// An empty or null selection resets cost to 0 and makes the button unclickable,
				// although its listener stays set.
				cost = 0;
				buyItem.setClickable(false);
				buyItem.setText("未选择任何服务项");
		        buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
			}
			
		}
	};
	
	private ICallback bounsCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			// The first argument is the tapped bonus. The second is the view's selected-bonus set,
			// which this callback changes in place.
			JSONObject obj = (JSONObject) objects[0];
			Set<JSONObject> objs = (Set<JSONObject>) objects[1];
			//切换选中的优惠
			if (objs.contains(obj)){
				objs.clear();
			} else {
				objs.clear();
				objs.add(obj);
			}
			float cost_ = 0.0f;
			if (datas != null && datas.size() != 0){
				cost = 0;
				for (JSONObject object : datas){
					cost_ = object.getFloatValue("SERVICE_ITEM_COST");
					// Prices here are replaced only from the chosen bonus, not from all of
					// bounsList. With no bonus chosen, every item costs its SERVICE_ITEM_COST.
					if (objs != null && objs.size() != 0){
						for (JSONObject bouns : objs){
							List<Integer> itemsIds = (List<Integer>) bouns.get("USE_SERVICE_ID");	
							if (itemsIds.contains(object.getIntValue("SERVICE_ITEM_ID"))){
								cost_ = bouns.getFloatValue("MONEY");
								break;
							} else {
								view.getCheckData().clear();
							}
						}
					}
					cost += cost_;
				}
				buyItem.setText("支付"+ df.format(cost)+"元");
				buyItem.setClickable(true);
				buyItem.setOnClickListener(StationCleanAct.this);
		        buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.bbuton_theme_light));
			}else {
				cost = 0;
				buyItem.setClickable(false);
				buyItem.setText("未选择任何服务项");
		        buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
			}
			
		}
	};
	
    
    @Override
	public void onClick(View view) {
		if (view == buyItem){
			UserInfo uinfo = MainApp.getUserMgr().getUserInfo();
			if (uinfo != null) {
				// A logged-in user first sees a confirm dialog. Otherwise RegisterAct opens for a
				// result with STATION_CLEAN_ITEM_BUY.
				showDialog();
			} else {
				ActivityHelper.toActForResult(this, RegisterAct.class, null,STATION_CLEAN_ITEM_BUY);
			}
		}
	}
    
    private void showDialog(){
    	   SelectDialogView mView = new SelectDialogView(StationCleanAct.this);
           // req is final so that both dialog callbacks can dismiss the same dialog.
           final DialogReq req = new DialogReq(mView);
           mView.setTitle("请到店后，再支付！更好保障您的服务。");
           mView.setLeftText("取消");
           mView.setRightText("继续支付");
           mView.setLeftCallBack(new ICallback() {

			@Override
			public void onCallback(Object... arg0) {
				if(req!=null){
					req.dismiss();
				}
			}
		});
           mView.setRightCallBack(new ICallback() {

			@Override
			public void onCallback(Object... arg0) {
				// The buy request starts before the dialog is dismissed. The left button only
				// dismisses.
				buyItems();
				if(req!=null){
					req.dismiss();
				}
			}
		});
           DialogUtils.showDialog(StationCleanAct.this, req);
    }

    /*
	 * 购买服务项目
	 * */
    private void buyItems(){
    	List<String> bonusS = new ArrayList<String>();
    	// Bonus ids come from the view's check set. Service ids come from datas, which is
    	// non-empty whenever the pay button is clickable.
    	Set<JSONObject> checkData = view.getCheckData();
    	for (JSONObject bouns : checkData){
    		bonusS.add(bouns.getString("BONUS_ID"));
    	}

    	List<String> serviceItemIds = new ArrayList<String>();
    	for (JSONObject json: datas){
    		String serviceId = json.getString("SERVICE_ITEM_ID");
    		serviceItemIds.add(serviceId);
    	}
    	 
    	String url = EnvMgr.getAppCtx() + "/CuringAction/auth/confirmBuy.do";
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("serviceId", cuid);
		// Both lists are sent as JSON arrays of strings, for example ["12","15"], and the
		// station's cuid is sent as serviceId.
		paramMap.put("serviceList", JSONObject.toJSONString(serviceItemIds));
		paramMap.put("bonusList", JSONObject.toJSONString(bonusS));
		paramMap.put("emm", LogMgr.getInstance(this).getModelPath("StationCleanAct_pay"));
		HttpReq httpReq = new HttpReq(url,paramMap);
		httpReq.setWhat(STATION_TO_BUY_ITEMS);
    	// The what code STATION_TO_BUY_ITEMS routes the reply to the buy branch of the shared
    	// handler.
    	HttpUtils.post(this, httpReq, handler);
    }
    
}
