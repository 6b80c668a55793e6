/*
 * Static helpers for starting activities. A plain or replacing launch first looks up JumpDB by the
 * target class name; when that entry's OLDNAME contains the caller's simple class name, the jump
 * goes through JSMgr to the stored PATH instead. Otherwise the launch falls back to
 * JumpHelper.intentAct. Launches for a result skip the lookup entirely.
 */
package com.elsaro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.db.JumpDB;
import com.elsaro.app.manager.JSMgr;
import com.welriza.android.common.manager.ActivityMgr;

import org.apache.commons.lang3.StringUtils;

public class ActivityHelper {
	public static <T> void toAct(Activity curAct, Class<T> toAct, Bundle data) {
		intentAct(curAct, toAct, null, data, false);
	}

	public static <T> void toActForResult(Activity curAct, Class<T> toAct, Bundle data, int code) {
		intentResultAct(curAct, toAct, null, data, code);
	}

	/**
	 * Same lookup and launch as toAct, but the calling activity is finished afterwards.
	 */
	public static <T> void replaceAct(Activity oldAct, Class<T> newAct, Bundle data) {
		intentAct(oldAct, newAct, null, data, true);
	}

	public static <T> void replaceAct2Top(Activity oldAct, Class<T> newAct, Bundle data) {
		// Intent.FLAG_ACTIVITY_CLEAR_TOP
		// 如果跳转到的Activity前面还有其他Activity，那么他们都会销毁掉。
		intentAct(oldAct, newAct, Intent.FLAG_ACTIVITY_CLEAR_TOP, data, true);
	}

	private static <T> void intentAct(Activity oldAct, Class<T> newAct, Integer flags, Bundle data, boolean isFinish) {
		try {
			String OldClassName = newAct.getName();
			JSONObject jsonObject = JumpDB.getInstance().getData(oldAct, OldClassName);
			if (jsonObject != null) {
				String oldName = jsonObject.getString("OLDNAME");
				if (StringUtils.isNotBlank(oldName)) {
					String cName = oldAct.getClass().getSimpleName();
					// This is a substring test: with OLDNAME "HomeAct,LoginAct", a caller named
					// LoginAct matches and is redirected.
					if (oldName.indexOf(cName) != -1) {
						JSMgr jm = new JSMgr(oldAct);

						String path = jsonObject.getString("PATH");
						String pams = jsonObject.getString("PARAMS");
						// A fresh Bundle is made so setParams always has one to fill from the
						// PARAMS string.
						if (data == null) {
							data = new Bundle();
						}
						jm.setParams(data, pams);
						jm.toAct(path, data);
						if (isFinish) {
							finish(oldAct);
						}
						// Returning here skips the normal JumpHelper launch; any exception during
						// the lookup instead falls through to it.
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JumpHelper.intentAct(oldAct, newAct, flags, data, isFinish);

	}

	/**
	 * The only caller passes null flags, so no flags are set on this path.
	 */
	private static <T> void intentResultAct(Activity oldAct, Class<T> newAct, Integer flags, Bundle data, int code) {
		Intent intent = new Intent(oldAct, newAct);
		if (flags != null) {
			intent.setFlags(flags);
		}
		if (data != null) {
			intent.putExtras(data);
		}
		oldAct.startActivityForResult(intent, code);
	}

	/**
	 * A null activity is ignored; otherwise finishing is delegated to ActivityMgr.
	 */
	public static void finish(Activity act) {
		if (act != null) {
			(ActivityMgr.getInstance()).finishActivity(act);
		}
	}
}
