/*
 * Opens driving directions to one destination in an installed map app, or in a browser when none
 * is found. onClick builds the list of installed apps, then either runs the single entry's
 * listener directly or shows a chooser dialog. Each listener starts its app with its own URI and
 * then closes the chooser. The caller passes the destination twice: latitude/longitude feed the
 * com.baidu.BaiduMap intent and the web page, while latitude_g/longitude_g feed the other two
 * apps. bd_encrypt and bd_decrypt are standalone coordinate transforms.
 */
package com.elsaro.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.view.dialog.ListDialog;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;

import java.io.File;

public class MapsUtil {
	
	/**
	 * Set only when the chooser is shown, so on the zero-app and one-app paths it stays null and
	 * colseDialog does nothing.
	 */
	private DialogReq req;
	
	private Context context;
	private double latitude;
	private double longitude;
	private double latitude_g;
	private double longitude_g;
	
	private static double x_pi = 52.35987755982988;
	
	public MapsUtil(Context context,double latitude,double longitude,double latitude_g,double longitude_g){
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.latitude_g = latitude_g;
		this.longitude_g = longitude_g;
	}
	
	
	public void onClick(){
		JSONArray ja = getOpenList();
		if(ja.size() == 0){
			webMaps();
		}else if(ja.size() == 1){
			// Runs the listener with no view; the listeners never read their argument, so null is
			// harmless.
			Object obj = (ja.getJSONObject(0)).get("clickListener");
			((View.OnClickListener)obj).onClick(null);
		}else{
			ListDialog dlg = new ListDialog(context);
			// Each entry pairs a "content" label with a "clickListener", listed in the order the
			// packages are checked.
			dlg.setData(getOpenList());
			req = new DialogReq(dlg);
			DialogUtils.showDialog(context, req);
		}
	}
	
	private JSONArray getOpenList(){
		JSONArray ja = new JSONArray();
		if(isInstallByread("com.baidu.BaiduMap")){
			JSONObject jo = new JSONObject();
			jo.put("content", "百度地图");
			jo.put("clickListener", baiduListener);
			ja.add(jo);
		}
		if(isInstallByread("com.autonavi.minimap")){
			JSONObject jo = new JSONObject();
			jo.put("content", "高德地图");
			jo.put("clickListener", autonaviListener);
			ja.add(jo);
		}
		if(isInstallByread("com.google.android.maps.MapActivity")){
			JSONObject jo = new JSONObject();
			jo.put("content", "Google地图");
			jo.put("clickListener", googleListener);
			ja.add(jo);
		}
		return ja;
	}
	
	private View.OnClickListener baiduListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
				// Without a last known location nothing starts, but the chooser is still closed
				// below.
				if(locationInfo != null){
					// The origin is the last known position and the destination is the stored
					// latitude/longitude, in driving mode; any parse or start error is logged and
					// swallowed.
					Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:"
		                    +locationInfo.getLatitude()+","+locationInfo.getLongitude()
		                    +"|name:从这里开始"
		                    +"&destination=latlng:"
		                    +latitude+","+longitude
		                    +"|name:到这里结束"
		                    +"&mode=driving&region=中国"
		                    +"&src=chelaiw|nortevia"
		                    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			colseDialog();
		}
	};
	
	private View.OnClickListener autonaviListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
				// A location is required here even though the URI uses only the destination
				// latitude_g/longitude_g.
				if(locationInfo != null){
					String dat = "androidamap://navi?sourceApplication=appname&poiname="
							+ "fangheng&lat="
							+ latitude_g + "&lon=" + longitude_g
							+ "&dev=0&style=2";
					Intent intent = Intent.getIntent(dat);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			colseDialog();
		}
	};
	
	private View.OnClickListener googleListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri
					.parse("http://ditu.google.cn/maps?hl=zh"+"&mrt=loc&q="
							+ latitude_g + "," + longitude_g));
			i.addFlags(0);
			// Setting the class name sends the intent straight to that maps activity instead of
			// letting the system pick a handler.
			i.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			context.startActivity(i);
			colseDialog();
		}
	};
	
	/**
	 * 系统不存在上述三种地图时，调用浏览器
	 * baidu web 路径规划
	 */
	private void webMaps(){
		LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
		// Same route as the app intent, opened by whatever handles the web URI; with no location,
		// nothing happens.
		if(locationInfo != null){
			StringBuffer sb = new StringBuffer();
			sb.append("http://api.map.baidu.com/direction?")
			.append("origin=latlng:")
			.append(locationInfo.getLatitude()).append(",")
			.append(locationInfo.getLongitude())
			.append("|name:我家")
			.append("&destination=latlng:").append(latitude).append(",")
			.append(longitude)
			.append("|name:服务店")
			.append("&mode=driving&region=中国")
			.append("&output=html");
			Uri uri = Uri.parse(sb.toString()); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			context.startActivity(intent);
		}
	}
	
	
	private void colseDialog(){
		if(req != null && req.getDialogUtils()!=null){
			req.getDialogUtils().closeDialog();
		}
	}
	
	

	private boolean isInstallByread(String packageName) {
		// Treats a package as installed when a directory with that name exists under the data
		// directory.
		return new File("/data/data/" + packageName).exists();
	}
	
	public static double[] bd_encrypt(double gg_lat, double gg_lon){
		double x = gg_lon, y = gg_lat;  
		// Works in polar form: radius and angle get small sine and cosine corrections, then
		// offsets of 0.0065 (lon) and 0.006 (lat) are added; the result is {lat, lon}, matching
		// the argument order.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);  
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi); 
		double bd_lon = z * Math.cos(theta) + 0.0065; 
		double bd_lat = z * Math.sin(theta) + 0.006;
		return new double[]{bd_lat,bd_lon};     
	}
	
	public static double[] bd_decrypt(double bd_lat, double bd_lon){
		// Undoes bd_encrypt in reverse order, removing the offsets first and then subtracting
		// corrections taken at the shifted point, so a round trip is close but not exact.
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;  
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);  
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);  
		double gg_lon = z * Math.cos(theta);  
		double gg_lat = z * Math.sin(theta);
		return new double[]{gg_lat,gg_lon};
	}
	

}
