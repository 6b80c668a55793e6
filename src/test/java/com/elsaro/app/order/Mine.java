/*
 * Helpers shared by the order tests. login registers a user at the server and signs in through the
 * app. order creates a submitted, unpaid order directly through the server's order endpoints.
 * menu, dialogClick and click drive screens by their visible text. Every test calls login before
 * order, because the order calls pass no token of their own.
 */
package com.elsaro.app.order;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;

import stubserver.StubServer;

/** Test support of the order tests: a user of their own, logged in through LoginAct, the order it makes and its dialogs. */
final class Mine {
	/**
	 * The server that Screens hands out. All order tests share it to read orders and to move them
	 * along.
	 */
	static final StubServer S = Screens.server();

	/** Registers the mobile at the server with a car (once), then logs in through the app's LoginAct. */
	static void login(String mobile) {
		String token = Screens.user(mobile, "123456");
		// The car is saved only when Screens.user returns a token. A null token skips the car and
		// goes straight to the app login.
		if (token != null) Screens.call("/CarAction/saveUserCar.do", "token", token, "userCar", "{\"CAR_ID\":1001}");
		Screens.login(mobile, "123456");
	}

	/** Taps the Mine tab's menu row of that name and launches the screen it opens. */
	static <T extends android.app.Activity> T menu(HomeAct home, String name) {
		android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.menu_list);
		// Every row whose MENU_NAME equals the name is clicked. getView with a null convert view
		// builds a fresh row just for that click, and Screens.next then picks up the activity the
		// click started.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((JSONObject) list.getAdapter().getItem(i)).getString("MENU_NAME"))) list.getAdapter().getView(i, null, list).performClick();
		return Screens.next(home);
	}

	/** A submitted, unpaid order of one oil fitted at station 1 (or the one named), made through the server's order endpoints. */
	static String order(String mobile) {
		return order(mobile, "1");
	}

	static String order(String mobile, String station) {
		// The cart holds one of goods 102, bought with buyType 0. requestOrder answers the new
		// orderId under result, and confirmOrder then completes the order with a receiver whose
		// mobile is the user's.
		String id = Screens.call("/OrderAction/auth/requestOrder.do", "cartList", "[{\"goods\":{\"goodsId\":102},\"num\":1,\"buyType\":0}]", "stationId", station)
				.getJSONObject("result").getString("orderId");
		Screens.call("/OrderAction/auth/confirmOrder.do", "orderId", id, "order", "{\"receiver\":{\"CONSIGNEE\":\"周七\",\"MOBILE\":\"" + mobile + "\",\"CITY\":77,\"ADDRESS\":\"福华路3号\"}}");
		return id;
	}

	/** Clicks the view of the latest popup dialog (DialogUtils) whose text is that. */
	static void dialogClick(String text) {
		// Only the most recent popup is searched, so the dialog must have been opened just before
		// this call.
		click(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
	}

	/** Clicks the views under root whose text is that. */
	static void click(android.view.View root, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText also matches views whose text merely contains the search text. The
		// equality check keeps a longer label from being clicked. Every exact match is clicked,
		// not just the first.
		for (android.view.View f : found) if (text.equals(((android.widget.TextView) f).getText().toString())) f.performClick();
	}

	private Mine() {
	}
}
