/*
 * Lists stations for a package item and lets a logged-in user buy it in one step. onCreate reads
 * goodsId and categoryId from the intent extras. initAct then sets city from the last location and
 * carId from the current car, and loads the station list. The buy button posts a one-item cart
 * built from those fields. A success reply with an orderId replaces this screen with the package
 * order form. Tapping a station row opens its detail screen through onCallback.
 */
package com.elsaro.app.module.station.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.mine.pojo.CartInfo;
import com.elsaro.app.module.shop.activity.PackageOrderFormAct;
import com.elsaro.app.module.shop.pojo.GoodsInfo;
import com.elsaro.app.module.station.view.StationListView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PackageStationListAct extends BaseActionBarReturnAct implements View.OnClickListener ,ICallback{
	
	private StationListView stationList;
	private String goodsId;
	private String categoryId;
	/**
	 * The current car's cuid as a string, or "0" when no car is set. It is sent unchanged with the
	 * buy request.
	 */
	private String carId;
	private String city;
	private Button tobuyBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.package_station);
        if(getIntent().getExtras()!=null) {
        	Bundle bundle = getIntent().getExtras();
        	goodsId = bundle.getString("goodsId");
        	categoryId = bundle.getString("categoryId");
        } else {
        	Toast.makeText(this, "当前参数出错", Toast.LENGTH_SHORT).show();
        	finish();
        }
        
        LogMgr.getInstance(this).logClientInfo("PackageStationListAct");
        
        initAct();
    }
    
    private void initAct() {
        setContentView(R.layout.shop_package_station_act);
        LocationInfo loc = MainApp.getLocationMgr().getLastLocationInfo();
        // Without a last-known location, city stays null.
        if (loc != null) {
        	city = loc.getCityName();
        }
        CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
        if(carInfo!=null) {
        	carId = carInfo.getCuid();
        } else {
        	carId = "0";
        }
        
        tobuyBtn = (Button) findViewById(R.id.tobuy);
        tobuyBtn.setOnClickListener(this);
        stationList = (StationListView) findViewById(R.id.station_list);
        stationList.setOnItemClick(this);
        // Loads page 1, passing an empty string as the first argument.
        stationList.refreshData("",1);
    }
    
    private void toBuy() {
    	// The cart always holds exactly one CartInfo with quantity 1 and a GoodsInfo that carries
    	// only goodsId. It is sent as a JSON string under cartList.
    	List<CartInfo> cartList = new ArrayList<CartInfo>();
    	CartInfo cart = new CartInfo();
    	cart.setNum(1);
    	GoodsInfo goods = new GoodsInfo();
    	goods.setGoodsId(goodsId);
    	cart.setGoods(goods);
    	cartList.add(cart);
    	
    	
    	String url = EnvMgr.getAppCtx() + "/PackageAction/auth/panicBuying.do";
    	Map<String, String> paramMap = new HashMap<String, String>();
    	paramMap.put("city", city);
    	paramMap.put("carId", carId);
    	paramMap.put("categoryId", categoryId);
    	paramMap.put("cartList", JSON.toJSONString(cartList));
    	paramMap.put("emm", LogMgr.getInstance(this).getModelPath("PackageStationListAct_toBuy"));
    	HttpReq httpReq = new HttpReq(url, paramMap);
    	// The no-argument Handler binds to the creating thread's Looper, so the toast and screen
    	// switch below run on that thread.
    	HttpUtils.post(this, httpReq, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String rp = msg.getData().getString("response");
                JSONObject jsonObject = JSONObject.parseObject(rp);
                
                // getBooleanValue treats a missing success field as false, which sends the reply
                // to the error toast.
                boolean success = jsonObject.getBooleanValue("success");
                if (success) {
                	JSONObject dataObj = jsonObject.getJSONObject("result");
                	doBuy(dataObj);
                }else{
                	String msg1 = "服务器繁忙，请稍候再试一下！";
                	// The server's msg replaces the default text only when it is not blank.
                	if(StringUtils.isNotBlank(jsonObject.getString("msg"))) {
                  		msg1 = jsonObject.getString("msg");
                  	}
                	Toast.makeText(PackageStationListAct.this, msg1, Toast.LENGTH_SHORT).show();
                }
                
            }
        });
    }

	@Override
	public void onClick(View v) {
		UserInfo userinfo = MainApp.getUserMgr().getUserInfo();
		// Only the buy button is handled here. With no logged-in user, a dialog offers to open
		// RegisterAct, and its negative button just closes the dialog.
		if (v == tobuyBtn) {
			if(userinfo!=null) {
				toBuy();
			} else {
				new AlertDialog.Builder(this).setTitle("您当前尚未登录，是否登录购买？").setPositiveButton("前去购买",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ActivityHelper.toAct(PackageStationListAct.this, RegisterAct.class, null);

							}
						}).setNegativeButton("下次再买",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
			}
		}
	}
	
	private void doBuy(JSONObject obj) {
		// Without a non-blank orderId, nothing happens and the user stays on this screen.
		if (obj != null && StringUtils.isNotBlank(obj.getString("orderId"))) {
			//to pay
			Bundle bundle = new Bundle();
			JSONObject json = new JSONObject();
			json.put("orderId", obj.getString("orderId"));
			json.put("categoryId", categoryId);
			bundle.putString("data", json.toJSONString());
			// orderId and categoryId are packed into one JSON string under the key data.
			// replaceAct is used instead of toAct, so the order form takes this screen's place.
			ActivityHelper.replaceAct(this, PackageOrderFormAct.class, bundle);
		}
	}

	@Override
	public void onCallback(Object... objects) {
		// The station list passes the clicked row's JSONObject as the second argument. The first
		// argument is not read.
		JSONObject stationObj = (JSONObject) objects[1];
		
		Bundle bundle = new Bundle();
		//门店id
		bundle.putString("cuid", stationObj.getString("CUID"));
		// type is fixed at 1 for stations opened from this list.
		bundle.putInt("type", 1);
		//标签
		bundle.putString("labelCn", stationObj.getString("LABELCN"));
		//门店类别
		bundle.putString("bmClassId", stationObj.getString("bmClassId"));
		ActivityHelper.toAct(PackageStationListAct.this, StationDetailAct.class, bundle);

	}

}
