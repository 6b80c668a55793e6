/*
 * Reads the environment name from assets app.properties, defaulting to "dev", then loads the
 * matching env/<name>.properties into a second table. Static getters for server contexts and SDK
 * keys first read an ENV_* override from preferences through SpUtils, and fall back to the env
 * properties only when that is blank and the singleton exists. getInstance must run first:
 * building the singleton fills ENV and both tables, and before that getEnvProp returns null.
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.CUIDHexGenerator;
import com.welriza.android.common.utils.SpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class EnvMgr extends BaseMgr {
	public static final String SHARESTORE_CLIENT_SESSION = "sharestore_client_session";
	public static String ENV;
	private static Properties APP_PROPS;
	private static Properties ENV_PROPS;
	/**
	 * Created on the first getInstance call; later calls ignore their context and return the same
	 * instance.
	 */
	private static EnvMgr envMgr = null;
	public static EnvMgr getInstance(Context context) {
		if(envMgr == null){
			envMgr = new EnvMgr(context);
		}
		return envMgr;
	}
	
	private EnvMgr(Context context) {
		super(context);
		initProps();
	}
	
	/**
	 * Each call replaces both tables. A missing app.properties leaves ENV "dev", and the env file
	 * matches case-insensitively, so ENV "Online" finds "online.properties"; with no match
	 * ENV_PROPS stays empty and lookups return their defaults.
	 */
	public void initProps(){
		APP_PROPS = new Properties();
		ENV_PROPS = new Properties();
		try {
			InputStream in = myContext.getAssets().open("app.properties");
			APP_PROPS.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ENV = APP_PROPS.getProperty("env", "dev");
		
		try {
			String folder = "env";
			String[] envs = myContext.getAssets().list(folder);
			String findEnv = null;
			for (String env : envs) {
				if((ENV + ".properties").equalsIgnoreCase(env)){
					findEnv = env;
					break;
				}
			}
			
			if(findEnv !=null){
				InputStream in = myContext.getAssets().open(folder + "/" + findEnv);
				ENV_PROPS.load(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null before initProps has run, the default for an absent key, and otherwise the
	 * stored value cast to String.
	 */
	public String getAppProp(Object key, String defaultValue){
		String value = null;
		if(APP_PROPS != null){
			Object obj = APP_PROPS.get(key);
			if(obj == null){
				value = defaultValue;
			}else{
				value = (String) obj;
			}
		}
		
		return value;
	}
	
	public static String getEnvProp(Object key, String defaultValue){
		String value = null;
		if(ENV_PROPS != null){
			Object obj = ENV_PROPS.get(key);
			if(obj == null){
				value = defaultValue;
			}else{
				value = (String) obj;
			}
		}
		
		return value;
	}
	
	/**
	 * 获取ctx
	 */
	public static String getAppCtx(){
		String appCtx = getEnvData("ENV_APPCTX");
		if(StringUtils.isBlank(appCtx)){
			if(envMgr != null)appCtx = getEnvProp("server.app", "");
		}
		return appCtx;
	}
	public static String getWebShopCtx(){
		String webShopCtx = getEnvData("ENV_WEBSHOPCTX");
		if(StringUtils.isBlank(webShopCtx)){
			if(envMgr != null)webShopCtx = getEnvProp("server.webshop", "");
		}
		return webShopCtx;
	}
	public static String getSearchCtx(){
		String searchCtx = getEnvData("ENV_SEARCHCTX");
		if(StringUtils.isBlank(searchCtx)){
			if(envMgr != null)searchCtx = getEnvProp("server.search", "");
		}
		return searchCtx;
	}
	public static String getImageServerCtx() {
		String imageServerCtx = getEnvData("ENV_IMAGESERVERCTX");
		if(StringUtils.isBlank(imageServerCtx)){
			if(envMgr != null)imageServerCtx = getEnvProp("server.image", "");
		}
		return imageServerCtx;
	}
	//车友服务
	public static String getCarFriendServerCtx() {
		String carFriendServerCtx = getEnvData("ENV_CARFRIENDSERVERCTX");
		if(StringUtils.isBlank(carFriendServerCtx)){
			if(envMgr != null)carFriendServerCtx = getEnvProp("car.friend", "");
		}
		return carFriendServerCtx;
	}
	
	public static String getBuglyAppid() {
		String appid = getEnvData("ENV_BUGLYAPPID");
		if(StringUtils.isBlank(appid)){
			if(envMgr != null)appid = getEnvProp("bugly.appid", "");
		}
		return appid;
	}
	
	/**
	 * Only a null read triggers generation, so the id is made once and then reused from storage on
	 * later launches.
	 */
	public static String getClientId(){
		String sessionId = SpUtils.getString(myContext, SHARESTORE_CLIENT_SESSION);
		if(sessionId == null){
			sessionId =  CUIDHexGenerator.getInstance().generate();
			SpUtils.putString(myContext, SHARESTORE_CLIENT_SESSION,sessionId);
		}
		return sessionId;
	}
	
    public static String getUmengKey(){
    	String appCtx = getEnvData("ENV_UMENG_KEY");
    	if(StringUtils.isBlank(appCtx)&&envMgr!=null){
    		appCtx = getEnvProp("umeng.key", "");
    	}
    	return appCtx;
    }
	
	/**
	 * Reads the preference through SpUtils with the shared myContext.
	 */
	private static String getEnvData(String key){
		return SpUtils.getString(myContext, key);
	}
}
