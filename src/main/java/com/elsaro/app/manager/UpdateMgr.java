/*
 * Checks the server for a newer app build and offers it to the user through a two-button dialog.
 * checkUpdate sends the installed versionCode and the device IMEI as a GET request. CheckHandler
 * parses the reply and passes its "result" object to update. update builds the download url and
 * apk file name into fields, decides whether to show the dialog, and saves the version object in
 * shared preferences. Clicking the confirm button later reads those fields, deletes a recorded apk
 * at the same path, and opens a download view in the current activity.
 */
package com.elsaro.app.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.view.DownloadView;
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

public class UpdateMgr extends BaseMgr {
	private String url;
	private MyDialog dialog;
	private DialogReq dialogReq;
	private UpdateMgr(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Single shared instance, created by the first getInstance call, which has no synchronization;
	 * the context passed by later callers is ignored.
	 */
	private static UpdateMgr updateMgr;
	private String fileName;
	public static UpdateMgr getInstance(Context context) {
		if (updateMgr == null)
			updateMgr = new UpdateMgr(context);
		return updateMgr;
	}

	/**
	 * Request for the download view, built on the first confirm click and reused after that, so it
	 * keeps the url and file path from that first click.
	 */
	private DialogReq dDlgReq;

	/**
	 * Does nothing when version is null; otherwise reads the "version", "force", "isUpdate",
	 * "remark", "name" and "path" fields of the server result.
	 */
	public void update(Context context, JSONObject version) {
		if (version != null) {
			int versionCode = version.getIntValue("version");
			// The version object saved by the previous update call, read back from shared
			// preferences.
			JSONObject cacheVersion = getVersion(context, SHARESTORE_UPDATE);
			boolean isHint = false;
			if (cacheVersion != null) {
				int cacheVersionCode = cacheVersion.getIntValue("version");
				if (cacheVersionCode >= versionCode) {
					isHint = version.getBooleanValue("isHint");
				}
			}
			UpdateMgr manager = UpdateMgr.getInstance(context);

			boolean force = version.getBooleanValue("force");
			boolean isUpdate = version.getBooleanValue("isUpdate");
			isHint = true;
			// Both parts are trimmed to empty so a missing field adds no text; name "2.1" and
			// remark "fixes" give the body "2.1\nfixes".
			String remark = StringUtils.trimToEmpty(version.getString("remark"));
			String name = StringUtils.trimToEmpty(version.getString("name"));
			name = name + "\n" + remark;
			// The path is joined to the app context and appId is appended with the right
			// separator: path "a.apk" gives ".../a.apk?appId=…", and "get.do?id=3" gives
			// ".../get.do?id=3&appId=…".
			url = EnvMgr.getAppCtx() + "/" + version.getString("path");
			if (url.indexOf("?") > -1) {
				url += "&";
			} else {
				url += "?";
			}
			url += "appId=" + MainApp.appId;
			// versionCode 42 gives "42CCH360.apk", which the confirm button appends to
			// MainApp.getCLWPath().
			fileName = versionCode + "CCH360.apk";
			// When isUpdate is false, nothing is shown and the saved version stays unchanged.
			if (isUpdate) {
				if (force) {
					if (!isHint) {
						version.put("isHint", true);
					}
					showdialog(context, name);
				} else {
					if (isHint) {
						showdialog(context, name);
					}
				}
				// Stored under SHARESTORE_UPDATE, so the next update call compares against this
				// object.
				saveVersion(context, version);
			}
		}
	}

	/**
	 * The DialogReq is built once and then reused; any exception raised while showing it is
	 * printed and not passed on to the handler.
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
	 * The dialog is built only once, using BaseMgr's myContext, so the body text set here is the
	 * remark from the first call.
	 */
	private MyDialog createDialog(String remark) {
		if (dialog == null) {
			dialog = new MyDialog(myContext);
			dialog.setTitle("检查更新");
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
					// If the stored install path matches the target file, the old apk is deleted
					// and the record is cleared, so the download writes a fresh file.
					String filePath = MainApp.getCLWPath() + fileName;
					String path = getIsInstall(myContext, SHARESTORE_INSTALL);
					if (filePath.equals(path)) {
						File f = new File(path);
						if (f.exists()) {
							f.delete();
							saveIsInstall(myContext, "");
						}
					}
					// Uses the activity that is in front at click time, not the context given to
					// update.
					if (dDlgReq == null) {
						dDlgReq = new DialogReq(new DownloadView(
								ActivityMgr.getInstance().currentActivity(),
								url, filePath));
					}
					DialogUtils.showDialog(
							ActivityMgr.getInstance().currentActivity(),
							dDlgReq);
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
	 * Stores the apk path under SHARESTORE_INSTALL; an empty value clears the record, as the
	 * confirm button does after deleting the file.
	 */
	public void saveIsInstall(Context context, String value) {
		SpUtils.putString(context, SHARESTORE_INSTALL, value);
	}

	public String getIsInstall(Context context, String key) {
		return SpUtils.getString(context, SHARESTORE_INSTALL);
	}
	
	
	
	/**
	 * Set by the constructor; checkUpdate uses it for the package lookup and the HTTP call, while
	 * checkContext goes only to the handler.
	 */
	private Context context;

	private final String SHARESTORE_UPDATE = "sharestore_updatel";
	private final String SHARESTORE_INSTALL = "sharestore_install";
	
	/**
	 * If the package lookup fails, the versionCode parameter is left out and the request is still
	 * sent. No loading mask is shown.
	 */
	public void checkUpdate(Context checkContext) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			PackageManager packageManager = context.getPackageManager();
	        // 获取当前应用的版本信息
	        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
	        int curVersionCode = packInfo.versionCode;
			params.put("versionCode", curVersionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("imei", MainApp.getDeviceMgr().getDeviceInfo().getImei());
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/checkVersionNew.do?client=CCH360", params);
		req.setWhat(WHAT_GETVERSION);
		req.setShowMask(false);
		HttpUtils.get(context, req, new CheckHandler(checkContext));
	}

	private final int WHAT_GETVERSION = 1;
	/**
	 * A new handler is created on each checkUpdate call; it keeps the caller's context so update
	 * shows the dialog there.
	 */
	private class CheckHandler extends Handler {
		private Context checkContext;

		public CheckHandler(Context context) {
			this.checkContext = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// Reads the raw reply from the message Bundle; only WHAT_GETVERSION messages are
			// handled, and any other what value is ignored.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_GETVERSION:
				update(checkContext, jo.getJSONObject("result"));
				break;
			}
		}

	}
}
