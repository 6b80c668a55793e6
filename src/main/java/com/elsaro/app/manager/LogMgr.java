/*
 * Loads a table of modules from the app's assets, keeps the current UI entrance code, and posts
 * usage logs to the server. The singleton reads `module.txt` once when it is created. getModelPath
 * joins the entrance code with a module's attribution and id, and logClientInfo(String) sends that
 * path as "emm". The static logClientInfo sends a separate log with module, type, JSON extras and,
 * when one is known, the last location.
 */
package com.elsaro.app.manager;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LogMgr extends BaseMgr {

	/**
	 * Created lazily by getInstance from the first context passed in; context arguments on later
	 * calls are ignored.
	 */
	private static LogMgr logMgr;
	public static String HOME = "01";
	public static String SHOP = "02";
	public static String INFOMATION = "03";
	public static String STATION = "04";
	public static String MINE = "05";
	/**
	 * Two-character code put in front of every module path; getInstance starts it at HOME.
	 */
	private String uiEntrance;
	/**
	 * Lookup table for setUiEntrance(int). Its order differs from the code values: index 2 gives
	 * STATION ("04") and index 3 gives INFOMATION ("03").
	 */
	private static String uiEs[] = new String[] { HOME, SHOP, STATION,
			INFOMATION, MINE };
	/**
	 * Maps a module name to its whole JSON entry from module.txt.
	 */
	private Map<String, JSONObject> module = new HashMap<String, JSONObject>();

	private LogMgr(Context context) {
		super(context);
		initModule(context);
	}
	public static LogMgr getInstance(Context context) {
		if (logMgr == null) {
			logMgr = new LogMgr(context);
			logMgr.uiEntrance = LogMgr.HOME;
		}
		return logMgr;
	}
	public String getModelId(String key){
		JSONObject value = module.get(key);
		if(value != null){
			return value.getString("moduleId");
		}
		return "";
	}
	
	/**
	 * Example: entrance "01", moduleAttribution "A" and moduleId "12" give "01A12". A missing
	 * attribute is joined as the text "null", and an unknown key gives "".
	 */
	public String getModelPath(String key){
		JSONObject value = module.get(key);
		if(value != null){
			return uiEntrance + value.getString("moduleAttribution") + value.getString("moduleId");
		}
		return "";
	}

	/**
	 * The lines are joined with no separator, so the JSON must still parse without its line
	 * breaks. Any failure, such as a missing asset or bad JSON, is printed and leaves the map
	 * partly or fully empty; lookups then return "".
	 */
	public void initModule(Context context){
		try {
			String laststr = "";
			InputStream in = context.getAssets().open("module.txt");
			InputStreamReader isr;
			isr = new InputStreamReader(in, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String tempString = null;
			while ((tempString = br.readLine()) != null) {
				laststr+=tempString;
			}
			br.close();
			JSONArray json = JSONArray.parseArray(laststr);
			for(int i = 0; i < json.size(); i++){
				JSONObject jo = json.getJSONObject(i);
				String key = jo.getString("module");
				// Entries with no or an empty "module" are skipped, and a repeated name replaces
				// the earlier entry.
				if(key != null && !key.isEmpty()){
					module.put(key, jo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	};
	
	/**
	 * An unknown module sends an empty "emm". The empty Handler means the reply is never read.
	 */
	public void logClientInfo(String module) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("emm", getModelPath(module));
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/logNew.do",
				params);
		// No loading mask and no caching, so every call reaches the server without blocking the
		// UI.
		req.setShowMask(false);
		req.setShouldCache(false);
		HttpUtils.post(myContext, req, new Handler() {
		});
	}

	public String getUiEntrance() {
		return uiEntrance;
	}

	public void setUiEntrance(String uiEntrance) {
		this.uiEntrance = uiEntrance;
	}
	
	/**
	 * An index outside 0..4 leaves the current entrance unchanged.
	 */
	public void setUiEntrance(int index) {
        if(index < uiEs.length && index >= 0)
		    uiEntrance = uiEs[index];
	}

	/**
	 * Static, so it needs no instance. Every exception is printed and swallowed, so logging never
	 * throws to the caller.
	 */
	public static void logClientInfo(Context ctx, String module, String type, boolean refreshLocation,Map<String,Object> extMap) {
		try{
			Map<String, String> params = new HashMap<String, String>();
			params.put("module", module);
			params.put("type", type);
			params.put("ext", JSON.toJSONString(extMap));
			HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/log.do", params);
			req.setShouldCache(false);
			req.setShowMask(false);
			LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
			// Location fields are added only when a last location exists. Coordinates are turned
			// into text by concatenation, so a null coordinate is sent as "null".
			if(locationInfo!=null){
				String address = locationInfo.getAddress();
				String city = locationInfo.getCityName();
				Double latitude = locationInfo.getLatitude();
				Double longitude = locationInfo.getLongitude();
				params.put("address",address);
				params.put("city",city);
				params.put("latitude",""+latitude);
				params.put("longitude",""+longitude);
			}
			// A null handler means the response is not processed.
			HttpUtils.post(ctx, req, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
