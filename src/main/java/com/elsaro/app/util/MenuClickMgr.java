/*
 * Dispatches menu taps described by JSON objects: "class" entries open a page through JSMgr, and
 * "click" entries run one of three built-in actions chosen by name. It is a process-wide
 * singleton, and its cache clean runs on a worker thread that reports back through a Handler tied
 * to the creating thread.
 */
package com.elsaro.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.manager.UpdateVersionMgr;
import com.welriza.android.common.cache.DataCleanManager;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.utils.SpUtils;

public class MenuClickMgr{
	
	private static MenuClickMgr instance = null;
	
	private Context context;
	
	private JSMgr jsMgr;
	
	private MenuClickMgr(Context context){
		this.context = context;
		jsMgr = new JSMgr(context);
	}
	
	/**
	 * Not synchronized, and the first call's context is kept while later ones are ignored; that
	 * first call must come from a thread with a Looper, because the handler field needs one.
	 */
	public static MenuClickMgr getInstance(Context context){
		if(instance == null){
			instance = new MenuClickMgr(context);
		}
		return instance;
	}
	
	public void toAct(JSONObject menu){
		// Every tap is logged first, whatever its type. TYPE must be present, and an unknown type
		// does nothing more.
		LogMgr.getInstance(context).logClientInfo(menu.getString("LOCAL_IMG"));
		String type = menu.getString("TYPE");
		if(type.equalsIgnoreCase("class")){//跳转至功能页面
			String path = menu.getString("PATH");
			jsMgr.toAct(path,menu);
		}else if(type.equalsIgnoreCase("click")){
			menuEvent(menu);
		}
	}
	
	private void menuEvent(JSONObject menu){
		String method = menu.getString("PATH");
		if(method.equalsIgnoreCase("call")){
			// ACTION_DIAL only fills in the dialer with the PARAMS number; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+menu.getString("PARAMS")));
			context.startActivity(intent);
		}else if(method.equalsIgnoreCase("update")){
			//App检查更新事件
			UpdateVersionMgr.getInstance(context.getApplicationContext()).checkVersion(true);
		}else if(method.equalsIgnoreCase("clean")){
			//清理缓存事件
			CleanCache();
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_SHORT).show();
		}
	};
	
	private void CleanCache(){
		new Thread(new Runnable() {
			public void run() {
				// Steps run in order; an exception in any step skips the rest and the toast, and
				// is only logged.
				try {
					DataCleanManager.trimCache(context);
					DataCleanManager.trimExternalCache(context);
					SpUtils.clearAll(context);
					MainApp.setVisited();
					/**
					 * 重新获取设备信息
					 */
					MainApp.getDeviceMgr().initDevice();
					MainApp.getLocationMgr().updataLocation();
					/**清理图片缓存*/
					ImageUtils.getInstance(context).clearCache();
					Message msg = handler.obtainMessage();
					msg.obj = "缓存清理完毕！";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
