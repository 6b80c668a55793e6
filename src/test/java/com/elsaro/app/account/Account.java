/*
 * Gives the account tests a shared stub reference and two steps: make sure a user exists and log
 * in through the real screen, and tap a Mine-tab menu row by its server name.
 */
package com.elsaro.app.account;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;

import stubserver.StubServer;

/** Test support of the account tests: users of their own, logged in, and the Mine tab's menu. */
final class Account {
	/**
	 * Initialising this class starts the stub if no test has started it yet.
	 */
	static final StubServer S = Screens.server();

	/** Makes the user (once) and logs in through the app's LoginAct. */
	static void login(String mobile, String password) {
		Screens.user(mobile, password);
		Screens.login(mobile, password);
	}

	/** Taps the Mine tab's menu row with this name. */
	static void menu(HomeAct home, String name) {
		ListView list = (ListView) home.findViewById(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((JSONObject) list.getAdapter().getItem(i)).getString("MENU_NAME"))) {
				// The row view is built fresh and clicked directly, so this reaches only a click
				// listener the adapter sets on the row, not the ListView's item-click listener.
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no menu " + name);
	}

	private Account() {
	}
}
