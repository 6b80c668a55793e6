/*
 * Replaces the app's Application class for Robolectric tests. When each test's app is created, it
 * clears the singletons left over from the last test, marks external storage as mounted, starts a
 * fresh in-process server and stores that server's addresses as the environment overrides before
 * the real start-up runs. After each test it cancels HTTP work, stops location, and drains the
 * main looper. Together, creation and teardown keep each test's network answers and callbacks
 * inside that test.
 */
package com.elsaro.app.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.RequestQueue;
import com.elsaro.app.Screens;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.manager.UpdateMgr;
import com.elsaro.app.manager.UpdateVersionMgr;
import com.elsaro.app.util.MenuClickMgr;
import com.welriza.android.common.gps.BdLocUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.SpUtils;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Robolectric's application for tests: the app as a new process on a device with its SD card mounted (the
 * singletons of the last test are dropped), pointed by EnvMgr's stored overrides at the backend replacement
 * that the tests run in-process, whose state each test begins anew.
 */
public class TestMainApp extends MainApp implements TestLifecycleApplication {
	@Override
	public void onCreate() {
		// The mounted state is set first, so anything in start-up that checks external storage
		// already sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// Only static, non-final reference fields other than Strings are nulled. Primitives
			// cannot hold null, and final fields cannot be set this way.
			for (Field f : MainApp.class.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
						&& f.getType() != String.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
			// Each singleton is cleared through its named static field. A renamed field throws,
			// and the test setup fails as a RuntimeException.
			drop(EnvMgr.class, "envMgr");
			drop(LogMgr.class, "logMgr");
			drop(UpdateMgr.class, "updateMgr");
			drop(UpdateVersionMgr.class, "updateVersionMgr");
			drop(MenuClickMgr.class, "instance");
			drop(HttpUtils.class, "instance");
			drop(BdLocUtils.class, "instance");
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// All four addresses are built from the one server base, and they are stored before
		// super.onCreate so they are in place when the app's own start-up runs.
		String base = Screens.freshServer().baseUrl();
		SpUtils.putString(this, "ENV_APPCTX", base);
		SpUtils.putString(this, "ENV_WEBSHOPCTX", base + "/webshop");
		SpUtils.putString(this, "ENV_SEARCHCTX", base);
		SpUtils.putString(this, "ENV_IMAGESERVERCTX", base + "/images");
		super.onCreate();
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	/**
	 * Stops the app's background work as the test ends: its HTTP calls still on their way are cancelled, location
	 * stops, and what the other threads already handed to the main looper runs now, on this test's app, until the
	 * looper has had nothing new for half a second; so nothing of this test runs in the next test's setup.
	 */
	@Override
	public void afterTest(Method method) {
		try {
			Field http = HttpUtils.class.getDeclaredField("instance");
			http.setAccessible(true);
			// The HTTP queue exists only if HttpUtils was created during this test; every request
			// is cancelled before the queue is stopped.
			if (http.get(null) != null) {
				Field queue = HttpUtils.class.getDeclaredField("queue");
				queue.setAccessible(true);
				((RequestQueue) queue.get(http.get(null))).cancelAll(request -> true);
				((RequestQueue) queue.get(http.get(null))).stop();
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		BdLocUtils.stop();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Each time work is found, the quiet deadline moves to 500 ms later, and the loop ends at
		// whichever deadline comes first. With work at 0 ms and 300 ms it ends near 800 ms; if
		// work never stops, it ends at 5 s.
		long quiet = System.currentTimeMillis() + 500, end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < Math.min(quiet, end)) {
			if (!main.isIdle()) {
				main.idle();
				quiet = System.currentTimeMillis() + 500;
			}
			// The pause lets other threads post to the looper between checks.
			SystemClock.sleep(20);
		}
	}

	/**
	 * Clears one static field by name, whatever its visibility.
	 */
	private static void drop(Class<?> cls, String field) throws ReflectiveOperationException {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
