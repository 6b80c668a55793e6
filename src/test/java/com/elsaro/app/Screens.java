/*
 * Gives the Robolectric tests one in-process StubServer, kept in a lazily set field under the
 * class lock, and helpers that drive the app against it. waitFor and settle pump the paused main
 * looper while real time passes, so the app's background HTTP answers can be posted back and
 * handled. Views are found and read by walking each window's tree depth first and skipping
 * anything not VISIBLE. Users are made through the same register endpoints the app uses, and call
 * posts form bodies the way the app does.
 */
package com.elsaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.home.activity.HomeAct;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Test support: the backend replacement in-process, waiting on the app's HTTP calls, and what a screen shows. */
public final class Screens {
	/** The port of the backend replacement: -Dstub.port (8090 is the one the app's settings name), else a free one. */
	public static final int PORT = Integer.getInteger("stub.port", 0);
	/**
	 * Created on first use and kept in static state from then on; freshServer and server both
	 * guard it with the class lock.
	 */
	private static StubServer server;

	/** The backend replacement, started once, with its state back to its data file for each new app (test). */
	public static synchronized StubServer freshServer() {
		try {
			// Goes through server() so the first call also starts the stub; the lock is reentrant,
			// so the nested synchronized call does not block.
			server().reset();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return server;
	}

	public static synchronized StubServer server() {
		if (server == null) {
			try {
				// A start failure is rethrown unchecked and leaves the field null, so the next
				// call tries again.
				server = StubServer.start(PORT);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	/** Runs the main looper (and its delayed posts) until the condition holds or 10 s pass. */
	public static boolean waitFor(Callable<Boolean> condition) {
		return waitFor(condition, 10000);
	}

	/** Lets the app's pending HTTP calls and posts finish for about two seconds. */
	public static void settle() {
		// The condition never holds, so this always spends the full two seconds, and its false
		// answer is dropped.
		waitFor(() -> false, 2000);
	}

	public static boolean waitFor(Callable<Boolean> condition, long millis) {
		// The deadline is wall-clock time, not Robolectric's clock, so a 10000 ms wait is at most
		// about 500 rounds of the 20 ms sleep.
		long end = System.currentTimeMillis() + millis;
		try {
			while (System.currentTimeMillis() < end) {
				// Runs what is already due first, so a condition met by queued work passes without
				// a clock step.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return true;
				}
				// Moves the looper clock 100 ms per round so delayed posts fall due; the real
				// sleep then gives background threads time to post their answers.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return false;
	}

	/** Starts (create, start, resume, visible) the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent must name an explicit component, or getComponent() is null and this
			// throws. The cast is unchecked, so a wrong T fails only where the caller assigns the
			// result.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity that this one started, launched. */
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each call answers the
		// following start, and null once none is left.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : Screens.<T>launch(intent);
	}

	/** The texts of the shown text views of a screen, in tree order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	/** The texts shown in every window: activities, dialogs and popups. */
	public static List<String> windowTexts() {
		List<String> out = new ArrayList<String>();
		// Every root the window manager holds, so dialog and popup windows are read as well, in
		// the manager's order.
		for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			collect(root, out);
		}
		return out;
	}

	/** Clicks the shown view, in any window, whose text is this one. */
	public static void click(String text) {
		for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			// The first match wins, in window order and then in depth-first tree order, and the
			// text must equal the whole shown text.
			View v = find(root, text);
			if (v != null) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	private static View find(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree, even children marked visible.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditTexts and buttons are TextViews too, so typed input and button labels appear; empty
		// texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public static void print(Activity activity) {
		System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts(activity));
	}

	/** Logs in through the app's own LoginAct, which closes once the server takes the user. */
	public static void login(String mobile, String password) {
		// Starts the stub before LoginAct is built, so the screen's first calls find the server.
		server();
		LoginAct a = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) a.findViewById(R.id.field_login_user)).setText(mobile);
		((EditText) a.findViewById(R.id.filed_login_password)).setText(password);
		a.findViewById(R.id.btn_login_login).performClick();
		// The user must already exist at the server: this only types and taps, and it fails after
		// ten seconds if the screen has not closed.
		if (!waitFor(a::isFinishing)) throw new AssertionError("no login of " + mobile);
	}

	/** Registers the mobile at the server with this password if it is no user yet; answers the new user's token, else null. */
	public static String user(String mobile, String password) {
		// For an existing user nothing is sent and null is answered, so an earlier user's password
		// is never changed here.
		if (server().user(mobile) != null) return null;
		call("/UserAction/registerSmsCode.do", "mobile", mobile);
		// The code the stub recorded for the first call is sent back; server was set by the
		// server() call above.
		return call("/UserAction/registerNew.do", "username", mobile, "password", password, "smscode", server.lastSmsCode(mobile)).getString("token");
	}

	/** A server call as the app makes it: posted, with the app's token unless the call names one. */
	public static JSONObject call(String path, String... kv) {
		try {
			StringBuilder b = new StringBuilder();
			// The stored token comes first, and every pair is joined with '&': token "t" with the
			// pair a, b gives "token=t&a=b". Only values are URL-encoded.
			if (MainApp.getSecretMgr().getSecretInfo() != null && !Arrays.asList(kv).contains("token")) b.append("token=").append(MainApp.getSecretMgr().getSecretInfo().getToken());
			// Expects name, value pairs; an odd count throws ArrayIndexOutOfBoundsException, which
			// is rethrown unchecked.
			for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
			// With output on, HttpURLConnection sends a POST. An error status makes getInputStream
			// throw, and that is rethrown unchecked.
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(b.toString().getBytes(StandardCharsets.UTF_8));
			}
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** HomeAct on its Mine tab. */
	public static HomeAct mineTab() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		((ViewGroup) home.findViewById(R.id.home_bottombar_nav)).getChildAt(2).performClick();
		settle();
		return home;
	}

	private Screens() {
	}
}
