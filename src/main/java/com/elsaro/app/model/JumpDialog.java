/*
 * Shows a two-button dialog built from a JSON description and turns each button press into
 * navigation or a server round trip. showDialog stores the target class and bundle in fields,
 * reads the title, body, button texts and per-button click JSON, and shows the dialog over the
 * current activity. A button whose click JSON has REQUEST true records the press in click and
 * calls request, whose GET reply reaches handler; handler then opens the stored class or a path
 * through the JSMgr, depending on EXECUTE. Because handler reads toClass_ and bundle_, a later
 * showDialog call on the same instance changes where a pending reply leads.
 */
package com.elsaro.app.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.JumpHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Title: 跳转对话框</p>
 * <p>Description: 根据Json字符串生成一个复合按钮点击后跳转的对话框</p>
 * <p>Package: com.elsaro.app.model</p>
 */
public class JumpDialog {

	private Context context;
	private JSONObject data;
	private Class toClass_;
	private Bundle bundle_;
	private JSMgr jm;
	private String click;
	private DialogReq dlgReq;
	
	public JumpDialog(Context context,JSMgr jsmgr){
		this.context = context;
		this.jm = jsmgr;
	}
	
	public boolean showDialog(JSONObject obj,Class toClass,Bundle bundle){
		boolean shown = false;
		try {
			this.data =obj;
			this.toClass_ = toClass;
			this.bundle_ = bundle;
			Context currentAct  = ActivityMgr.getInstance().currentActivity();
			String title=obj.getString("TITLE");
			String body=obj.getString("BODY");
			String LText = obj.getString("LTEXT");
			String RText = obj.getString("RTEXT");
			// getBoolean returns a boxed value, so a missing CLOSE key throws on unboxing here and
			// showDialog returns false without showing anything.
			boolean closeBack = obj.getBoolean("CLOSE");
			final String LClick = obj.getString("LClick");
			final String RClick = obj.getString("RClick");

			MyDialog dlg = new MyDialog(currentAct);
			dlg.setTitle(title);
			dlg.setBody(body);
			dlg.setLeftButtonText(LText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click="NO";
					if(StringUtils.isNotBlank(LClick)) {
						JSONObject Ljo = JSONObject.parseObject(LClick);
						if(Ljo.getBooleanValue("REQUEST")) {
							request(Ljo);
						}else {
							String path = Ljo.getString("PATH");
							jm.toAct(path, Ljo);
						}
					}
					// dlgReq is assigned only after both listeners are built, so this check relies
					// on it being set by the time a button is pressed.
					if(dlgReq!=null) {
						dlgReq.getDialogUtils().closeDialog();
					}
				}
			});
			dlg.setRightButtonText(RText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click="YES";
					if(StringUtils.isNotBlank(RClick)) {
						JSONObject Rjo = JSONObject.parseObject(RClick);
						if(Rjo.getBooleanValue("REQUEST")) {
							request(Rjo);
						}else {
							String path = Rjo.getString("PATH");
							jm.toAct(path, Rjo);
						}
					}else {
						// With no RClick JSON the right button falls back to the class and bundle
						// passed to showDialog; the left button has no such fallback and only
						// closes the dialog.
						JumpHelper.toAct(ActivityMgr.getInstance().currentActivity(),toClass_, bundle_);
					}
					if(dlgReq!=null) {
						dlgReq.getDialogUtils().closeDialog();
					}
				}
			});
			
			dlgReq =new DialogReq(dlg);
			dlgReq.setClickBackgroundClose(closeBack);
			DialogUtils.showDialog(currentAct,dlgReq);
			shown = true;
		} catch (Exception e) {
			shown = false;
			e.printStackTrace();
		}
		return shown;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			if(jo!=null && jo.getBooleanValue("success")){
				JSONObject result = jo.getJSONObject("result");
				if(result!=null) {
					// EXECUTE 1 opens the stored class with its bundle, 2 opens result's PATH
					// through the JSMgr with the whole result as data; any other value does
					// nothing.
					if(result.getIntValue("EXECUTE")==1) {
						JumpHelper.toAct(ActivityMgr.getInstance().currentActivity(),toClass_, bundle_);
					}else if(result.getIntValue("EXECUTE")==2) {
						String path = result.getString("PATH");
						jm.toAct(path, result);
					}
				}
			}
		}
	};
	
	private void request(JSONObject jo) {
		if(jo!=null) {
			String url = EnvMgr.getAppCtx()+"/SysAction/dialogRequest.do";
			Map<String, String> params = new HashMap<String, String>();
			// click was set by the listener just before this call, so the server gets YES for the
			// right button and NO for the left.
			params.put("click", click);
			params.put("typeId", jo.getString("TYPEID"));
			HttpReq req = new HttpReq(url);
			req.setParams(params);
			req.setShowMask(false);
			req.setShouldCache(false);
			HttpUtils.get(context, req, handler);
		}
	}
	
}
