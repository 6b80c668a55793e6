/*
 * Starts Bugly crash reporting with the app id from EnvMgr, tagging reports with MainApp.appId as
 * the channel and with the logged-in user's id when one exists.
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.welriza.android.common.manager.BaseMgr;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyMgr extends BaseMgr {

	public BuglyMgr(Context context) {
		super(context);
	}

	public void init() {
		try {
			String buglyAppid = EnvMgr.getBuglyAppid();
			// Debug reporting is on for every environment except "online", matched
			// case-insensitively.
			boolean debugBugly = !"online".equalsIgnoreCase(EnvMgr.ENV);
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(myContext);
			strategy.setAppChannel(MainApp.appId);
			CrashReport.initCrashReport(myContext, buglyAppid, debugBugly,
					strategy);

			// The user id is attached only if a user is logged in; any failure is printed and
			// swallowed.
			UserInfo userInfo = MainApp.getUserMgr().getUserInfo();
			if (userInfo != null) {
				CrashReport.setUserId(userInfo.getUserId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
