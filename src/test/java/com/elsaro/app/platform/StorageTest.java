/*
 * Writes values through the app's stores and reads them back: the advert and city caches, the app
 * folder, and the secret manager. Persistence is shown by reading through a new call or a new
 * SecretMgr instance. For the advert, the stored time is also aged.
 */
package com.elsaro.app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.SecretInfo;
import com.elsaro.app.db.CityDB;
import com.elsaro.app.db.HomeAdvertDB;
import com.elsaro.app.manager.SecretMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** SpUtils / DBBase values as the app's db classes and managers keep them. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void advertSurvivesAndAgesAfterADay() {
		HomeAdvertDB db = HomeAdvertDB.getInstance();
		db.setAdvert(ctx, JSON.parseObject("{\"banner\":[{\"IMG\":\"/a.png\",\"TITLE\":\"洗车\"}]}"));
		JSONObject got = db.getAdvert(ctx);
		assertEquals("洗车", got.getJSONArray("banner").getJSONObject(0).getString("TITLE"));
		// A fresh advert carries no isRefresh key.
		assertFalse(got.containsKey("isRefresh"));
		// 25 × 3600 × 1000 = 90,000,000 ms, or 25 hours back, which is over a day. The next read
		// therefore flags isRefresh.
		db.putLong(ctx, "advertTime", System.currentTimeMillis() - 25 * 3600 * 1000L);
		assertTrue(db.getAdvert(ctx).getBooleanValue("isRefresh"));
	}

	@Test
	public void citiesFromStoreElseBundled() {
		CityDB db = CityDB.getInstance();
		// The stored string "null" makes getCities fall back to its bundled list, whose first city
		// is 深圳. A stored array is used as it is.
		db.putString(ctx, "hotCityKey", "null");
		assertEquals("深圳", db.getCities(ctx).get(0).getString("LABEL_CN"));
		db.putString(ctx, "hotCityKey", "[{\"CUID\":5,\"LABEL_CN\":\"北京\"}]");
		assertEquals(5, db.getCities(ctx).get(0).getIntValue("CUID"));
	}

	@Test
	public void appFolderWithoutSdCardIsInTheAppFiles() {
		// With the card unmounted, the path is filesDir plus /chelaiw/, and the directory has been
		// created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		String path = MainApp.getCLWPath();
		assertEquals(ctx.getFilesDir() + "/chelaiw/", path);
		assertTrue(new File(path).isDirectory());
	}

	@Test
	public void loginTokenAndClientIdKeptUntilCleared() {
		SecretMgr mgr = new SecretMgr(ctx);
		SecretInfo s = new SecretInfo();
		s.setToken("tok-store");
		mgr.setSecretInfo(s);
		String client = mgr.getClientId();
		// New SecretMgr instances read the token and client id back from storage.
		assertEquals("tok-store", new SecretMgr(ctx).getSecretInfo().getToken());
		assertEquals(client, new SecretMgr(ctx).getClientId());
		// clearClientId also drops the secret info, and the next getClientId returns a different
		// id.
		mgr.clearClientId();
		assertNull(mgr.getSecretInfo());
		assertNotEquals(client, mgr.getClientId());
	}
}
