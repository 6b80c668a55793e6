/*
 * Connects the page in MyWebView to native code: its @JavascriptInterface methods let script open
 * screens, read session, device and location values, share, copy, call and scan. Every navigation
 * form (a query-style string, a JSONObject or a Bundle) ends in toAct(String, Bundle). That method
 * routes http paths to WebviewAct, com-prefixed names through reflection and QRCODE_ACT to the
 * scanner. It first detours through RegisterAct or CarSelectAct when a login or car is required
 * and missing. The private toAct(Class, Bundle) then shows an optional dialog or picks the jump
 * style. mICallback and the scan callback report results back into the page as script calls.
 */
package com.elsaro.app.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nortevia.zxing.CaptureActivity;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.JumpHelper;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.model.JumpDialog;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.util.GPSUtil;
import com.elsaro.app.util.SystemUtils;
import com.elsaro.app.view.MyWebView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.pojo.DeviceInfo;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.StringHelper;

import org.apache.commons.lang3.StringUtils;

public class JSMgr extends BaseMgr
{
	
	/**
	 * Forwards an activity result to the page. objects[0] must parse to MyWebView.ACTIVITY_RESULT,
	 * followed by the request and result codes; e.g. (ACTIVITY_RESULT, 7, -1) runs
	 * onActivityResult('7','-1'). Parse errors are caught and printed.
	 */
	public ICallback mICallback = new ICallback(){
		@Override
		public void onCallback(Object... objects) {
			try{
				MyWebView myWebView = MainApp.getMyWebView();
				if(myWebView!=null && objects!=null && objects.length>1){
					int code =Integer.parseInt(""+objects[0]);
					if(code==MyWebView.ACTIVITY_RESULT){
						int requestCode =Integer.parseInt(""+objects[1]);
						int resultCode =Integer.parseInt(""+objects[2]);
						myWebView.callback("onActivityResult('"+requestCode+"','"+resultCode+"')");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	public JSMgr(Context context) {
		super(context);
	}
	
	/**
	 * @param pageName 页面类名或网址
	 * @param parame 参数，格式 prop1=val1&prop2=val2
	 */
	@JavascriptInterface 
	public void gotoAct(String pageName, String parame){
		Bundle bundle = new Bundle();
		// The pairs become typed bundle entries and also the webParams string, so the same call
		// can open native screens or web URLs.
		setParams(bundle,parame);
		
		toAct(pageName, bundle);
	}
	
	public void toAct(JSONObject obj){
    	if(obj!=null){
    		// PATH names the target, and the whole object is passed on so that PARAMS, LOGIN and
    		// SELECTCAR are read from it.
    		String path = obj.getString("PATH");
    		toAct(path, obj);
    	}
    }
    
    public void toAct(Bundle bundle){
    	if(bundle!=null){
    		// toActName is the same key prepareToAct stores the pending target under.
    		String path = bundle.getString("toActName");
    		toAct(path, bundle);
    	}
    }
    
    public void toAct(String path,JSONObject obj){
    	String params = null;
		try{
    		boolean isLogin = false;
    		boolean isSelectCar = false;
    		if(obj!=null){
    			params = obj.getString("PARAMS");
    			// A flag is set only when the requirement is missing right now. getBooleanValue
    			// treats an absent key as false.
    			if(obj.getBooleanValue("LOGIN") && MainApp.getUserMgr().getUserInfo()==null){
    				isLogin = true;
        		}
        		if(obj.getBooleanValue("SELECTCAR") && MainApp.getCarMgr().getCarInfo()==null){
        			isSelectCar = true;
        		}
    		}
    		Bundle bundle = new Bundle();
    		setParams(bundle, params);
    		if(isLogin){
    			bundle.putBoolean("LOGIN", isLogin);
    		}
    		if(isSelectCar){
    			bundle.putBoolean("SELECTCAR", isSelectCar);
    		}
    		toAct(path, bundle);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @JavascriptInterface
	public void toAct(String path,Bundle bundle){
		try{
    		boolean isLogin = false;
    		boolean isSelectCar = false;
    		// bundle must be non-null; otherwise the exception is caught and nothing opens. A flag
    		// is removed from the bundle only when it triggers a detour.
    		if(bundle.getBoolean("LOGIN",false) && MainApp.getUserMgr().getUserInfo()==null){
    			isLogin = true;
    			bundle.remove("LOGIN");
    		}
    		if(bundle.getBoolean("SELECTCAR") && MainApp.getCarMgr().getCarInfo()==null){
    			isSelectCar = true;
    			bundle.remove("SELECTCAR");
    		}
    		if(path!=null && path.startsWith("http")){
    			String webParams = path.contains("?")? path+"&"+bundle.getString("webParams"): path+"?"+bundle.getString("webParams");
				bundle.putString("url", webParams);
    			String act = "com.elsaro.app.activity.WebviewAct";
    			// WEBACT only blanks the target name handed to a detour. Without a detour,
    			// WebviewAct is still opened.
    			if(bundle.getBoolean("WEBACT", false)){
    				act = "";
    			}
    			if(!prepareToAct(isLogin, isSelectCar, bundle, act)){
    				toAct(WebviewAct.class, bundle);
    			}
    		}else if(path!=null && path.startsWith("com")){
    			if(!prepareToAct(isLogin, isSelectCar, bundle, path)){
    				// The name must be a fully qualified class name. An unknown name throws and is
    				// caught below, so nothing opens.
    				toAct(Class.forName(path), bundle);
    			}
    		}else {
    			if(path!=null && path.equalsIgnoreCase("QRCODE_ACT")){
    				if(!prepareToAct(isLogin, isSelectCar, bundle, path)){
    					// Starts the scanner for a result with WebviewAct.REQUESTCODE from the
    					// current activity. The bundle is not forwarded.
    					ActivityHelper.toActForResult(ActivityMgr.getInstance().currentActivity(), CaptureActivity.class, null, WebviewAct.REQUESTCODE);
    				}
    			}
    		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
    }

	/**
	 * Returns true when it has already opened a detour screen, in which case the caller must not
	 * open the target. Login takes precedence. With both flags, RegisterAct gets
	 * toActName=CarSelectAct and toAct=the real target, which chains login and then car selection.
	 * With only the car flag, CarSelectAct gets toAct=target.
	 */
	private boolean prepareToAct(boolean isLogin, boolean isSelectCar,Bundle bundle, String path) {
		boolean result = true;
		if(isLogin){
			if(isSelectCar){
				bundle.putString("toAct", path);
				bundle.putString("toActName", CarSelectAct.class.getName());
			}else{
				bundle.putString("toActName", path);
			}
			toAct(RegisterAct.class, bundle);
		}else if(isSelectCar){
			bundle.putString("toAct", path);
			toAct(CarSelectAct.class, bundle);
		}else{
			result = false;
		}
		return result;
	}
    
    private void toAct(Class toClass,Bundle bundle){
    	String jumpType = "";
    	int forRusult = 0;
    	// An empty bundle is treated as none, so the target receives no extras.
    	if(bundle!=null && bundle.isEmpty()){
    		bundle = null;
    	}
    	if(bundle!=null){
    		String dialog = bundle.getString("DIALOG");
    		// A non-blank DIALOG value must be JSON. When showDialog returns true the jump is left
    		// to the dialog; otherwise navigation continues below.
    		if(StringUtils.isNotBlank(dialog)){
    			JSONObject obj = JSONObject.parseObject(dialog);
				JumpDialog jDlg = new JumpDialog(myContext, this);
				if(jDlg.showDialog(obj,toClass,bundle)){
					return;
				}
    		}
    		// The jump style comes from the REPLACE key, whose value is REPLACE, REPLACETOP or
    		// FORRESULT. FORRESULT takes its request code from FORRESULT, which getInt returns as
    		// 0 when absent.
    		jumpType = bundle.getString("REPLACE");
    		forRusult = bundle.getInt("FORRESULT");
    	}
		if("REPLACE".equals(jumpType)){
			JumpHelper.replaceAct(ActivityMgr.getInstance().currentActivity(), toClass, bundle);
		}else if("REPLACETOP".equals(jumpType)){
			JumpHelper.replaceAct2Top(ActivityMgr.getInstance().currentActivity(), toClass, bundle);
		}else if("FORRESULT".equals(jumpType)){
			JumpHelper.toActForResult(ActivityMgr.getInstance().currentActivity(), toClass, bundle, forRusult);
		}else{
			JumpHelper.toAct(ActivityMgr.getInstance().currentActivity(), toClass, bundle);
		}
    }

    
    /**
     * prop1=val1&prop2=val2&prop3=val3
     * @param bundle
     * @param params
     */
	public void setParams(Bundle bundle,String params) {
    	if(params==null || params.isEmpty()){
    		return;
    	}
    	// Only items that split into exactly two parts are kept. For "a=1&b&c=x=y&d=!!5&e=", only
    	// a and d survive ("e=" splits to one part), and webParams becomes "a=1&d=!!5&", with a
    	// trailing ampersand.
    	String[] ps = params.split("&");
    	if(ps==null){
    		return;
    	}
    	String webParams = "";
    	for (String s : ps) {
    		String[] kv = s.split("=");
			if(kv!=null && kv.length==2){
				String key = kv[0];
				String value = kv[1];
				value = setValue(value);
				// The bundle receives typed values, while webParams keeps the substituted text as
				// written, including any "!!" prefix.
				setBundle(bundle,key,value);
	    		webParams += key+"="+value+"&";
			}
		}
    	bundle.putString("webParams", webParams);
    }
	
    
    public Bundle setBundle(Bundle bundle,String key,String value){
    	String value_ = "";
    	// Only a "!!" prefix makes a value numeric: "!!42" stores int 42, plain "42" stays the
    	// string "42", and "true"/"false" become booleans. A non-numeric "!!" value is stored as a
    	// string with its prefix.
    	if(value.startsWith("!!")){
    		value_ = value.substring(2, value.length());
    	}
    	if(!value_.isEmpty() && StringHelper.isNumber(value_)){
			bundle.putInt(key, Integer.valueOf(value_));
		}else if("true".equals(value) || "false".equals(value)){
			bundle.putBoolean(key,Boolean.valueOf(value));
		}else{
			bundle.putString(key,value);
		}
		return bundle;
    	
    }
    

	public String setValue(String value) {
		// Only an exact placeholder such as "getUserId()" is replaced by the matching getter's
		// current value. Any other text, including a placeholder with spaces, passes through
		// unchanged.
		if("getUserId()".equals(value)){
			return getUserId();
		}else if("getLocation()".equals(value)){
			return getLocation();
		}else if("getCityId()".equals(value)){
			return getCityId();
		}else if("getCityName()".equals(value)){
			return getCityName();
		}else if("getImei()".equals(value)){
			return getImei();
		}else if("getCarId()".equals(value)){
			return getCarId();
		}else if("getToken()".equals(value)){
			return getToken();
		}
		return value;
	}
	
	@JavascriptInterface
	public String getUserId(){
		UserInfo u = MainApp.getUserMgr().getUserInfo();
		return u!=null?u.getUserId():"";
	}
	
	@JavascriptInterface
	public void tryLogin(String params){
		// If a user is already stored, it shows the JSMgr_network string (with an inline fallback)
		// instead of opening login. Otherwise LoginAct opens with params parsed as in gotoAct.
		UserInfo userInfo = MainApp.getUserMgr().getUserInfo();
		if(userInfo!=null){
			Toast.makeText(myContext, MainApp.getStringMgr().get("JSMgr_network", "网络异常，请稍后重试！"), Toast.LENGTH_LONG).show();
			return;
		}
		gotoAct("com.elsaro.app.module.common.activity.LoginAct", params);
	}
	
	@JavascriptInterface
	public boolean isLogin(){
		UserInfo userInfo = MainApp.getUserMgr().getUserInfo();
		return userInfo!=null;
	}
	
	@JavascriptInterface
	public String getCityId(){
		LocationInfo l = MainApp.getLocationMgr().getLastLocationInfo();
		// These location getters return "" when no location is known yet.
		return l!=null?l.getCityCode():"";
	}
	
	@JavascriptInterface
	public String getCityName(){
		LocationInfo l = MainApp.getLocationMgr().getLastLocationInfo();
		return l!=null?l.getCityName():"";
	}
	
	@JavascriptInterface
	public String getLocation(){
		LocationInfo l = MainApp.getLocationMgr().getLastLocationInfo();
		// Longitude first, e.g. "116.4,39.9".
		return l!=null?l.getLongitude()+","+l.getLatitude():"";
	}
	
	@JavascriptInterface
	public String getImei(){
		DeviceInfo d = MainApp.getDeviceMgr().getDeviceInfo();
		return d!=null?d.getImei():"";
	}
	
	@JavascriptInterface
	public String getCarId(){
		CarInfo c = MainApp.getCarMgr().getCarInfo();
		return c!=null?c.getCuid():"";
	}
	
	@JavascriptInterface
	public String getAppId(){
		return MainApp.appId;
	}
	
	@JavascriptInterface
	public String getToken(){
		return MainApp.getTokenMgr().syncGetToken();
	}
	
	@JavascriptInterface
	public String getClientId(){
		return MainApp.getSecretMgr().getClientId();
	}
	
	@JavascriptInterface
	public String getTicketId(){
		return MainApp.getSecretMgr().getTicketId();
	}
	
	@JavascriptInterface
	public void showToast(String toast)
	{
		Toast.makeText(myContext, toast, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public void finish(){
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			// The web view's context is cast to Activity. A non-activity context throws, the
			// exception is caught, and nothing closes.
			if(myWebView!=null){
				((Activity)myWebView.getContext()).finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public boolean sentWXFriend(String webPageURL,String title, String confluence,final String callback) {
		boolean result = false;
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				// The script callback name is stored on the current web view before sharing.
				// Without a web view, the share still runs but no callback is stored.
				myWebView.setOnCallbackFunction(callback);
			}
			result = MainApp.getShareMgr().sentWXFriend(myContext, webPageURL, title, confluence);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	@JavascriptInterface
	public boolean sentWXFriend(String webPageURL,String title, String confluence,String imgUrl, final String callback) {
		boolean result = false;
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setOnCallbackFunction(callback);
			}
			result = MainApp.getShareMgr().sentWXFriend(myContext, webPageURL, title, confluence, imgUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	@JavascriptInterface
	public boolean sendWXCircle(String webPageURL,String title, String confluence, final String callback) {
		boolean result = false;
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setOnCallbackFunction(callback);
			}
			result = MainApp.getShareMgr().sendWXCircle(myContext, webPageURL, title, confluence);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	@JavascriptInterface
	public boolean sendWXCircle(String webPageURL,String title, String confluence, String imgUrl, final String callback) {
		boolean result = false;
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setOnCallbackFunction(callback);
			}
			result = MainApp.getShareMgr().sendWXCircle(myContext, webPageURL, title, confluence, imgUrl);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	@JavascriptInterface
	public void sendSms(String content){
		try{
			MainApp.getShareMgr().shareSms(myContext, content);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void copyText(String str){
		try{
			SystemUtils.copyToSystem(myContext, str);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void setTitle(String title){
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setMyTitle(title);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void setReturnClose(boolean isClose){
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				myWebView.setReturnClose(isClose);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void saveImage(String imgUrl){
		SystemUtils.saveImageToLocal(myContext, imgUrl);
	}
	
	@JavascriptInterface
	public void callPhone(String phone){
		try{
			SystemUtils.callPhone(myContext, phone);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void setBarRight(String imgUrl,String json){
		try{
			MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				// json is parsed before the icon is set. A parse failure is caught and leaves the
				// bar unchanged.
				JSONObject obj = JSONObject.parseObject(json);
				myWebView.setBarRightIcon(imgUrl, obj);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void askOpenGPS(){
		GPSUtil.askOpenGPS(myContext);
	}
	
	@JavascriptInterface
	public void scanQRCode(final String onCallbackFunction){
		try{
		final MyWebView myWebView = MainApp.getMyWebView();
			if(myWebView!=null){
				// The callback is registered before the scanner starts. The scanned text is
				// escaped and passed as a single-quoted argument to the named script function.
				myWebView.setQRCodeCallback(new ICallback(){
					@Override
					public void onCallback(Object... objects) {
						if(objects != null && objects.length>0){
							String code = ""+objects[0];
							myWebView.callback(onCallbackFunction+"('"+escapeJs(code)+"')");
						} 
					}});
				ActivityHelper.toActForResult((Activity)myWebView.getContext(), CaptureActivity.class, null, WebviewAct.REQUESTCODE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static String escapeJs(String s){
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\'' || c == '"' || c == '\\' || c == '%' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
