/*
 * Caches the home-page advert JSON with the time it was saved, and flags it for refresh once it
 * grows too old. loadDatas fetches the advert from the server and stores a successful result
 * through setAdvert. setAdvert stamps the save time that getAdvert later compares against. The
 * class also supplies a built-in tile layout when no function data is stored.
 */
package com.elsaro.app.db;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.db.DBBase;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.NetworkMgr;
import com.welriza.android.common.utils.HttpUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeAdvertDB extends DBBase {
	// ============================初始化
	private static HomeAdvertDB instance_ = null;

	public static HomeAdvertDB getInstance() {
		if (instance_ == null) {
			instance_ = new HomeAdvertDB();
			instance_.setPREFERENCE_NAME("HomeAdvertDB");
		}
		return instance_;
	}

	private HomeAdvertDB() {
	}

	private String functionKey = "functionDatas";
	private String isFunctionKey = "isFunctionKey";
	private String advertKey = "advertDatas";
	private String advertKeyTime = "advertTime";
	private String outTimeKey = "outTimeKey";
	private String wifiOutTimeKey = "wifiOutTimeKey";
	/**
	 * Default maximum age in milliseconds (86,400,000). getAdvert uses it only when no value is
	 * stored under outTimeKey.
	 */
	private long outTime = 1000 * 60 * 60 * 24;//一天
	/**
	 * Stricter default age of 3,600,000 ms, applied only on Wi-Fi unless overridden under
	 * wifiOutTimeKey.
	 */
	private long wifiOutTime = 1000 * 60 * 60;//一小时
	/**
	 * Writes the advert and then the current time, so getAdvert measures age from this save.
	 */
	public void setAdvert(Context context,JSONObject jo){
		putJson(context, advertKey, jo);
		putLong(context, advertKeyTime, new Date().getTime());
	}
	/**
	 * Returns the cached advert with "isRefresh" set to true when it is stale, or null when none
	 * is stored. The flag is only ever added here, never cleared.
	 */
	public JSONObject getAdvert(Context context){
		JSONObject jo = (JSONObject) getJson(context, advertKey);
		if(jo!=null){
			long outTime_ =  getLong(context, outTimeKey, outTime);
			long wifiOutTime_ = getLong(context, wifiOutTimeKey, wifiOutTime);
			long time = getLong(context, advertKeyTime);
			// A missing timestamp (0 or less) skips both age checks, so the advert comes back
			// without the flag.
			if(time > 0){
				if((new Date().getTime() - time) > outTime_){
					jo.put("isRefresh", true);
				}
				// The Wi-Fi test guards only the age check below it. Example: an advert saved 2
				// hours ago is under the one-day limit, so it is flagged only on Wi-Fi, where it
				// exceeds one hour.
				if( NetworkMgr.isWifi(context))
				if((new Date().getTime() - time) > wifiOutTime_){
					jo.put("isRefresh", true);
				}
			}
		}
		return jo;
	}
	public boolean getSetFunction(Context context) {
		return getBoolean(context, isFunctionKey, false);
	}

	/**
	 * Returns the stored function data. Falls back to getHemoLocatData when none is stored or when
	 * the read or cast throws.
	 */
	public JSONObject getHemoData(Context context) {
		JSONObject json = null;
		try {
			json = (JSONObject) getJson(context, functionKey);
			if (json == null) {
				json = getHemoLocatData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = getHemoLocatData();
		}

		return json;
	}

	/**
	 * Requests the advert from the server, adding carId only when a current car is known. The
	 * callback receives the success flag and the "result" object, which is null when success is
	 * false.
	 */
	public void loadDatas(final Context context, final ICallback callback) {
		String url = EnvMgr.getAppCtx() + "/HomeAction/homeAdvert.do";

		Map<String, String> params = new HashMap<String, String>();
		
		if (MainApp.getCarMgr().getCarInfo() != null) {
			String carId = MainApp.getCarMgr().getCarInfo().getCuid();
			params.put("carId", carId);
		}
		
		HttpReq req = new HttpReq(url, params);

		// The Handler reads the response text from the "response" entry of the message data.
		HttpUtils.get(context, req, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					String rp = msg.getData().getString("response");
					JSONObject obj = JSONObject.parseObject(rp);
					JSONObject jo = null;
					boolean success = obj.getBooleanValue("success");
					if(success){
						jo = obj.getJSONObject("result");
						// Only a non-null result is cached, so a success without a result keeps
						// the previous advert and its timestamp.
						if(jo!=null){
							getInstance().setAdvert(context, jo);
						}
					}
					if(callback!=null){
						callback.onCallback(success, jo);
					}
				} catch (Exception e) {
					// Any exception while parsing, including a response that is not JSON, reports
					// (false, null) to the callback.
					if(callback!=null){
						callback.onCallback(false, null);
					}
					e.printStackTrace();	
				}
			}
		});
	}
	/**
	 * Builds the fallback home layout. Each slot key maps to an object with TITLE, EXPLAIN, IMG,
	 * PARAMS and PATH, where PATH is an activity class name and PARAMS a query-style string. RLT
	 * and RLB hold the same object, as do RRT and RRB, so changing one changes its pair.
	 */
	public JSONObject getHemoLocatData() {
		JSONObject obj = new JSONObject();

		String title = "TITLE";
		String explain = "EXPLAIN";

		String img = "IMG";
		String path = "PATH";
		String params = "PARAMS";
		JSONObject jo = new JSONObject();
		jo.put(title, "查出险");
		jo.put(explain, "历史理赔记录独家免费查");
		jo.put(img, "home_recommend_enquery");
		jo.put(params, "LOGIN=true&SELECTCAR=true");
		jo.put(path, "com.elsaro.app.module.ensurancerecord.activity.CarInfoAct");

		JSONObject jo1 = new JSONObject();
		jo1.put(title, "");
		jo1.put(explain, "");
		jo1.put(img, "");
		jo1.put(params, "");
		jo1.put(path, "");

		JSONObject jo2 = new JSONObject();
		jo2.put(title, "");
		jo2.put(explain, "");
		jo2.put(img, "");
		jo2.put(params, "");
		jo2.put(path, "");

		JSONObject jo3 = new JSONObject();
		jo3.put(title, "车品优惠");
		jo3.put(explain, "保养用品大优惠");
		jo3.put(img, "home_recommend_engift");
		jo3.put(params, "type=&curIndex=0&SELECTCAR=false");
		jo3.put(path, "com.elsaro.app.module.shop.activity.ShopAct");

		JSONObject jo4 = new JSONObject();
		jo4.put(title, "注册有礼");
		jo4.put(explain, "免费洗车喷漆保养天天送");
		jo4.put(img, "home_recommend_registergift");
		jo4.put(params, "SELECTCAR=false");
		jo4.put(path, "com.elsaro.app.module.common.activity.RegisterAct");

		JSONObject jo5 = new JSONObject();
		jo5.put(title, "签到抽奖");
		jo5.put(explain, "签到获得抽奖机会");
		jo5.put(img, "home_recommend_signlottery");
		jo5.put(params, "maintainType=!!1&SELECTCAR=true");
		jo5.put(path, "com.elsaro.app.module.shop.activity.ShopListAct");

		JSONObject jo6 = new JSONObject();
		jo6.put(title, "超值礼品");
		jo6.put(explain, "超值让利先到先得");
		jo6.put(img, "home_recommend_oneyuanbuy");
		jo6.put(params, "maintainType=!!1&SELECTCAR=true");
		jo6.put(path, "com.elsaro.app.module.shop.activity.ShopListAct");

		obj.put("L", jo);
		obj.put("RLT", jo1);
		obj.put("RRT", jo2);
		obj.put("RLB", jo1);
		obj.put("RRB", jo2);
		obj.put("RTT", jo3);
		obj.put("RBB", jo4);
		obj.put("DL", jo5);
		obj.put("DR", jo6);
		return obj;
	}
}
