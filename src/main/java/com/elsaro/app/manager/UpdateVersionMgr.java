/*
 * Checks the server for a newer build from the current activity, and can also report when the app
 * is already up to date. checkVersion records isShowMsg and the front activity, then sends the
 * installed versionCode and the IMEI. The shared handler passes "result" to updateVersion.
 * updateVersion builds the download url and file name and shows the update dialog when isUpdate is
 * set. Otherwise, if isShowMsg is true, it shows a toast. The confirm button starts DownLoadAct
 * with the url and target path in a Bundle, then closes the dialog.
 */
package com.elsaro.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.DownLoadAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.SpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UpdateVersionMgr extends BaseMgr {
	private DialogReq dialogReq;
	private MyDialog dialog;
	private String url;
	private String fileName;
	private UpdateVersionMgr(Context context) {
		super(context);
		// Until checkVersion runs, context holds BaseMgr's myContext; checkVersion replaces it
		// with the front activity.
		this.context = myContext;
	}

	private static UpdateVersionMgr updateVersionMgr;

	public static UpdateVersionMgr getInstance(Context context) {
		if (updateVersionMgr == null)
			updateVersionMgr = new UpdateVersionMgr(context);
		return updateVersionMgr;
	}

	/**
	 * The activity from the latest checkVersion call. The confirm button casts it to Activity, so
	 * it must be an Activity when the button is clicked.
	 */
	Context context;
	private Handler handler;
	/**
	 * Kept in a field because the reply arrives asynchronously, after checkVersion has returned.
	 */
	private boolean isShowMsg;

	/**
	 * 
	 * @param isShowMsg
	 *            是否弹出消息,确保消息它弹出
	 */
	public void checkVersion(boolean isShowMsg) {
		this.isShowMsg = isShowMsg;
		context = ActivityMgr.getInstance().currentActivity();
		Map<String, String> params = new HashMap<String, String>();
		try {
			// The installed version is read through myContext, while the request and the dialog
			// use the activity.
			PackageManager packageManager = myContext.getPackageManager();
			// 获取当前应用的版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					myContext.getPackageName(), 0);
			int curVersionCode = packInfo.versionCode;
			params.put("versionCode", curVersionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("imei", MainApp.getDeviceMgr().getDeviceInfo().getImei());
		HttpReq req = new HttpReq(EnvMgr.getAppCtx()
				+ "/SysAction/checkVersionNew.do?client=cch360", params);
		req.setWhat(WHAT_GETVERSION);
		HttpUtils.get(context, req, getMyHandler());
	}

	/**
	 * One handler serves every call and is created on the thread of the first call. It reads the
	 * context field only when the reply arrives, so a second checkVersion call before that point
	 * redirects the reply to the newer activity.
	 */
	private Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETVERSION:
						updateVersion(context, jo.getJSONObject("result"));
						break;
					}
				}
			};
		}
		return handler;
	}

	/**
	 * Does nothing when version is null. The url and file name are derived the same way as in
	 * UpdateMgr, for example versionCode 42 gives "42CCH360.apk".
	 */
	@SuppressWarnings("deprecation")
	public void updateVersion(Context context, JSONObject version) {
		if (version != null) {
			int versionCode = version.getIntValue("version");
			UpdateVersionMgr manager = UpdateVersionMgr.getInstance(context);
			boolean force = version.getBooleanValue("force");
			boolean isUpdate = version.getBooleanValue("isUpdate");
			String remark = StringUtils.trimToEmpty(version.getString("remark"));
			String name = StringUtils.trimToEmpty(version.getString("name"));
			name = name + "\n" + remark;
			url = EnvMgr.getAppCtx() + "/" + version.getString("path");
			if (url.indexOf("?") > -1) {
				url += "&";
			} else {
				url += "?";
			}
			url += "appId=" + MainApp.appId;
			fileName = versionCode + "CCH360.apk";

			// isUpdate true shows the dialog every time and ignores "force"; false together with
			// isShowMsg true shows the toast through myContext; false with false shows nothing.
			if (isUpdate) {
				showdialog(context, name);
			} else if (isShowMsg) {
				Toast.makeText(myContext, "当前为最新版本，无需更新", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Wraps the dialog in a DialogReq only once; any exception while showing it is printed and not
	 * passed on.
	 */
	private void showdialog(Context context, String remark) {
		try {
			if (dialogReq == null) {
				dialogReq = new DialogReq(createDialog(remark));
			}
			DialogUtils.showDialog(context, dialogReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is built only once, with the activity held at that moment, so later calls reuse
	 * both that activity and the first remark.
	 */
	private MyDialog createDialog(String remark) {
		if (dialog == null) {
			dialog = new MyDialog(context);
			dialog.setTitle("发现更新");
			dialog.setBody(remark);
			dialog.setLeftButtonText("下次再说", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogReq.dismiss();
				}
			});
			dialog.setRightButtonText("马上更新", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes a recorded apk at the same target path and clears the record before
					// the new download starts.
					String filePath = MainApp.getCLWPath() + fileName;
					String path = getIsInstall(myContext, SHARESTORE_INSTALL);
					if (filePath.equals(path)) {
						File f = new File(path);
						if (f.exists()) {
							f.delete();
							saveIsInstall(myContext, "");
						}
					}
					// DownLoadAct receives the download address under "url" and the full target
					// path under "fileName".
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("fileName", filePath);
					ActivityHelper.toAct((Activity) context,
							DownLoadAct.class, bundle);
					// The dialog is closed after the launch, so it is not left behind when the
					// user returns.
					if (dialogReq != null) {
						dialogReq.dismiss();
					}
				}
			});
		}
		return dialog;
	}

	private void saveVersion(Context context, JSONObject version) {
		SpUtils.putJson(context, SHARESTORE_UPDATE, version);
	}

	private JSONObject getVersion(Context context, String string) {
		return (JSONObject) SpUtils.getJson(context, SHARESTORE_UPDATE);
	}

	/**
	 * An empty value clears the recorded install path.
	 */
	public void saveIsInstall(Context context, String value) {
		SpUtils.putString(context, SHARESTORE_INSTALL, value);
	}

	public String getIsInstall(Context context, String key) {
		return SpUtils.getString(context, SHARESTORE_INSTALL);
	}

	private final String SHARESTORE_UPDATE = "sharestore_updatel";
	private final String SHARESTORE_INSTALL = "sharestore_install";
	private final int WHAT_GETVERSION = 1;
}
