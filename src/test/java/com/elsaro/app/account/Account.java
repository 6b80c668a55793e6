package com.elsaro.app.account;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.home.activity.HomeAct;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Test support of the account tests: users of their own at the server, the Mine tab and its menu. */
final class Account {
	static final StubServer S = Screens.server();

	/** Makes the mobile a user at the server with this password (once). */
	static void user(String mobile, String password) {
		if (S.user(mobile) == null) {
			call("/UserAction/registerSmsCode.do", "mobile", mobile);
			call("/UserAction/registerNew.do", "username", mobile, "password", password, "smscode", S.lastSmsCode(mobile));
		}
	}

	/** Makes the user (once) and logs in through the app's LoginAct. */
	static void login(String mobile, String password) {
		user(mobile, password);
		final LoginAct a = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) a.findViewById(R.id.field_login_user)).setText(mobile);
		((EditText) a.findViewById(R.id.filed_login_password)).setText(password);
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

	/** Taps the Mine tab's menu row with this name. */
	static void menu(HomeAct home, String name) {
		ListView list = (ListView) home.findViewById(R.id.menu_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((JSONObject) list.getAdapter().getItem(i)).getString("MENU_NAME"))) {
				list.getAdapter().getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no menu " + name);
	}

	/** A server call with the given parameters. */
	static JSONObject call(String path, String... kv) {
		try {
			StringBuilder b = new StringBuilder();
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

	private Account() {
	}
}
