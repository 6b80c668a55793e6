/*
 * Starts activities by class. Every public entry builds one Intent through getIntent and then does
 * one of three things: starts it plainly, starts it for a result, or starts it and finishes the
 * calling activity through ActivityHelper.
 */
package com.elsaro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 直接跳转Activity（不再经过JumpDB的跳转配置），ActivityHelper和JSMgr最终都由这里启动页面
 */
public class JumpHelper {
	public static <T> void toAct(Activity curAct, Class<T> toAct, Bundle data) {
		intentAct(curAct, toAct, null, data, false);
	}

	public static <T> void toActForResult(Activity curAct, Class<T> toAct, Bundle data, int code) {
		// Unlike the other entry points this never finishes curAct, because curAct must stay alive
		// to receive onActivityResult with code.
		curAct.startActivityForResult(getIntent(curAct, toAct, null, data), code);
	}

	public static <T> void replaceAct(Activity oldAct, Class<T> newAct, Bundle data) {
		intentAct(oldAct, newAct, null, data, true);
	}

	// 清除目标页面之上的所有页面
	public static <T> void replaceAct2Top(Activity oldAct, Class<T> newAct, Bundle data) {
		intentAct(oldAct, newAct, Intent.FLAG_ACTIVITY_CLEAR_TOP, data, true);
	}

	public static <T> void intentAct(Activity oldAct, Class<T> newAct, Integer flags, Bundle data, boolean isFinish) {
		// oldAct is the Intent's context and starter, so it is finished only after the start call.
		oldAct.startActivity(getIntent(oldAct, newAct, flags, data));
		if (isFinish) {
			ActivityHelper.finish(oldAct);
		}
	}

	private static <T> Intent getIntent(Activity act, Class<T> cls, Integer flags, Bundle data) {
		Intent intent = new Intent(act, cls);
		// setFlags replaces the Intent's flags rather than adding to them; null flags leave the
		// defaults.
		if (flags != null) {
			intent.setFlags(flags);
		}
		if (data != null) {
			intent.putExtras(data);
		}
		return intent;
	}
}
