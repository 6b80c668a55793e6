/*
 * Installs process-wide hooks on HttpUtils and FileUtils so that outgoing requests carry session
 * and device fields and incoming JSON responses are checked for session errors. The constructor
 * assigns the request and response listener fields and registers addParamsIcallback, then sets the
 * file listener. Because these are class-level fields, the HttpMgr constructed last replaces the
 * listeners. File requests, and HTTP requests with method 0, get token, appId, ticketId and
 * clientId appended to the URL query. Other methods get them in the params map, which
 * addParamsIcallback then extends with device, location and version fields.
 */
package com.elsaro.app.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.SecretInfo;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.FileReq;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.pojo.DeviceInfo;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.FileUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMgr extends BaseMgr{

	public HttpMgr(Context context) {
		super(context);
		
		initHttp();
		initFile();
	}
	
	private void initFile() {
		// objects[0] is taken as the FileReq, and its URL is rewritten in place. Any exception,
		// including one from a null URL, is printed. Because setUrl is the last step, the URL then
		// stays unchanged.
		FileUtils.REQUEST_LISTENER  = new ICallback(){
			@Override
			public void onCallback(Object... objects) {
				try{
				if(objects!=null && objects.length>0){
					FileReq req = (FileReq) objects[0];
					SecretInfo secretInfo = MainApp.getSecretMgr().getSecretInfo();
					Map<String,String> params = new HashMap<String,String>();
					// token is added only when SecretInfo exists, while the other three fields are
					// put unconditionally.
					if(secretInfo!=null){
						params.put("token", secretInfo.getToken());
					}
					params.put("appId", MainApp.appId);
					params.put("ticketId", MainApp.getSecretMgr().getTicketId());
					params.put("clientId", MainApp.getSecretMgr().getClientId());
					
					String appendParams = HttpUtils.encodeParameters(params, HttpUtils.ENCODING);
					String url = req.getUrl();
					// Picks the joiner: "/a" becomes "/a?token=…", "/a?x=1" becomes
					// "/a?x=1&token=…", and "/a?x=1&" is appended to directly.
					if(url.indexOf("?")==-1){
						url+="?";
					}else if(!url.endsWith("&")){
						url+="&";
					}
					url+=appendParams;
					req.setUrl(url);
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
	}

	private void initHttp() {
		HttpUtils.REQUEST_LISTENER = new ICallback(){
			@Override
			public void onCallback(Object... objects)
			{
				// Expects objects[0] to be an Integer method code and objects[1] the HttpReq.
				// There is no length check or try block here, so a call with other arguments
				// throws to HttpUtils.
				int method = (Integer) objects[0];
				HttpReq req = (HttpReq) objects[1];
				SecretInfo secretInfo = MainApp.getSecretMgr().getSecretInfo();
				// Method 0 puts the session fields into the query string, exactly as the file
				// listener does; every other method puts them into the params map.
				if(method==0){
					Map<String,String> params = new HashMap<String,String>();
					if(secretInfo!=null){
						params.put("token", secretInfo.getToken());
					}
					params.put("appId", MainApp.appId);
					params.put("ticketId", MainApp.getSecretMgr().getTicketId());
					params.put("clientId", MainApp.getSecretMgr().getClientId());
					
					String appendParams = HttpUtils.encodeParameters(params, HttpUtils.ENCODING);
					String url = req.getUrl();
					if(url.indexOf("?")==-1){
						url+="?";
					}else if(!url.endsWith("&")){
						url+="&";
					}
					url+=appendParams;
					req.setUrl(url);
				}else{
					Map<String,String> params = req.getParams();
					// A missing map is created and attached to the request first, so the puts
					// below reach the request that is sent.
					if(params==null){
						params = new HashMap<String,String>();
						req.setParams(params);
					}
					if(secretInfo!=null){
						params.put("token", secretInfo.getToken());
					}
					params.put("appId", MainApp.appId);
					params.put("ticketId", MainApp.getSecretMgr().getTicketId());
					params.put("clientId", MainApp.getSecretMgr().getClientId());
				}
			}
		};
		
		HttpUtils.RESPONSE_LISTENER = new ICallback(){
			@Override
			public void onCallback(Object... objects) {
				JSONObject response = (JSONObject) objects[0];
				// errorcode stays null when the key is absent, and null matches none of the
				// branches below, so ordinary responses pass through untouched.
				String errorcode = null;
				try {
					errorcode = response.getString("errorcode");
				} catch (JSONException e) {
				}
				
				// Both session errors clear the stored user and open RegisterAct. NEW_TASK is
				// needed because myContext may not be an activity. Only expiry_token supplies a
				// non-empty msg extra.
				if("nologin".equalsIgnoreCase(errorcode) || "expiry_token".equalsIgnoreCase(errorcode)){
					Bundle bundle = new Bundle();
					String msg = "";
					if("expiry_token".equalsIgnoreCase(errorcode)){
						msg = "登录信息发生变化，请重新登录！";
					}
					MainApp.getUserMgr().clearUserInfo();
					bundle.putString("msg", msg);
					Intent intent = new Intent(myContext,RegisterAct.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					myContext.startActivity(intent);
				}else if("illegal_request".equalsIgnoreCase(errorcode)){
					//非法请求
					Toast.makeText(myContext, "非法的请求！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		
		// Field initializers run before the constructor body, so addParamsIcallback is already set
		// when this line runs.
		HttpUtils.setAddParamsICallback(addParamsIcallback);
	}
	
	/**
	 * Adds device, location, app version and the fixed os value to the request's own params map,
	 * but only when both the map and the URL are non-null. It never creates a map.
	 */
	public ICallback addParamsIcallback = new ICallback(){
		@Override
		public void onCallback(Object... objects) {

			HttpReq request = (HttpReq) objects[0];
			Map<String,String> params = request.getParams();
			if(params!=null && request.getUrl()!=null){
				
				DeviceInfo di = MainApp.getDeviceMgr().getDeviceInfo();
				if(di!=null){
					params.put("imei", di.getImei()); //终端设备唯一识别标示
					params.put("dt", di.getModel()); //设备型号
					params.put("av", di.getRelease()); //系统版本
					params.put("bt", di.getManufacturer()); //手机品牌
					// Width then height, e.g. 1080 and 1920 give "1080x1920".
					params.put("sr", di.getWidthPixles()+"x"+di.getHeigthPixles()); //分辨率
				}
				
				//经纬度
				LocationInfo li = MainApp.getLocationMgr().getLastLocationInfo();
				if(li!=null){
					// +"" stringifies each value, so a null city name is sent as the text "null".
					params.put("lla", li.getLatitude()+"");
					params.put("llo", li.getLongitude()+"");
					params.put("lcn", li.getCityName()+"");
				}
				
				//版本号
				try{
					// If the package lookup fails, the error is printed and only vc is skipped;
					// the os field is still added.
					PackageInfo info = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
					if(info!=null){
						int curVersionCode = info.versionCode;
						params.put("vc", curVersionCode+"");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				params.put("os", "A");
			}
		
		}
		
	};

}
