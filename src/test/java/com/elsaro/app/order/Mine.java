package com.elsaro.app.order;

import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.home.activity.HomeAct;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Test support of the order tests: a user of their own, logged in through LoginAct, and the Mine tab. */
final class Mine {
	static final StubServer S = Screens.server();

	/** Registers the mobile at the server with a car (once), then logs in through the app's LoginAct. */
	static void login(String mobile) {
		if (S.user(mobile) == null) {
			call("/UserAction/registerSmsCode.do", "mobile", mobile);
			String token = call("/UserAction/registerNew.do", "username", mobile, "password", "123456", "smscode", S.lastSmsCode(mobile)).getString("token");
			call("/CarAction/saveUserCar.do", "token", token, "userCar", "{\"CAR_ID\":1001}");
		}
		final LoginAct a = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) a.findViewById(R.id.field_login_user)).setText(mobile);
		((EditText) a.findViewById(R.id.filed_login_password)).setText("123456");
		a.findViewById(R.id.btn_login_login).performClick();
		Screens.waitFor(() -> a.isFinishing());
	}

	/** HomeAct on its Mine tab. */
	static HomeAct mineTab() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		((ViewGroup) home.findViewById(R.id.home_bottombar_nav)).getChildAt(2).performClick();
		Screens.settle();
		return home;
	}

	/** Taps the Mine tab's menu row of that name and launches the screen it opens. */
	static <T extends android.app.Activity> T menu(HomeAct home, String name) {
		android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((JSONObject) list.getAdapter().getItem(i)).getString("MENU_NAME"))) list.getAdapter().getView(i, null, list).performClick();
		return Screens.next(home);
	}

	/** A submitted, unpaid order of one oil fitted at station 1 (or the one named), made through the server's order endpoints. */
	static String order(String mobile) {
		return order(mobile, "1");
	}

	static String order(String mobile, String station) {
		String id = call("/OrderAction/auth/requestOrder.do", "cartList", "[{\"goods\":{\"goodsId\":102},\"num\":1,\"buyType\":0}]", "stationId", station)
				.getJSONObject("result").getString("orderId");
		call("/OrderAction/auth/confirmOrder.do", "orderId", id, "order", "{\"receiver\":{\"CONSIGNEE\":\"周七\",\"MOBILE\":\"" + mobile + "\",\"CITY\":77,\"ADDRESS\":\"福华路3号\"}}");
		return id;
	}

	/** Clicks the view of the latest popup dialog (DialogUtils) whose text is that. */
	static void dialogClick(String text) {
		click(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
	}

	/** Clicks the views under root whose text is that. */
	static void click(android.view.View root, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		for (android.view.View f : found) if (text.equals(((android.widget.TextView) f).getText().toString())) f.performClick();
	}

	/** A server call as the logged-in app makes it (its token added). */
	static JSONObject call(String path, String... kv) {
		try {
			StringBuilder b = new StringBuilder();
			if (MainApp.getSecretMgr().getSecretInfo() != null) b.append("token=").append(MainApp.getSecretMgr().getSecretInfo().getToken());
			for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(S.baseUrl() + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(b.toString().getBytes(StandardCharsets.UTF_8));
			}
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Mine() {
	}
}
