/*
 * Checks the parameters the HTTP layer adds to every request. The @Before method stores a token in
 * the secret manager before each test. Calls go through app code (HomeAdvertDB, LogMgr) or
 * straight through HttpUtils. assertCommon then compares the server's record of each call with the
 * token, app and client ids, and device fields.
 */
package com.elsaro.app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.SecretInfo;
import com.elsaro.app.db.HomeAdvertDB;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** HttpUtils with HttpMgr's listeners: every call carries the login token, app and client ids and the device. */
@RunWith(RobolectricTestRunner.class)
public class HttpParamsTest {
	private Context ctx;

	@Before
	public void login() {
		ctx = RuntimeEnvironment.getApplication();
		SecretInfo s = new SecretInfo();
		s.setToken("tok-params");
		MainApp.getSecretMgr().setSecretInfo(s);
	}

	private void assertCommon(JSONObject got, String method) {
		assertNotNull("the server got the call", got);
		assertEquals(method, got.getString("method"));
		JSONObject p = got.getJSONObject("params");
		assertEquals("tok-params", p.getString("token"));
		assertEquals("elsaro", p.getString("appId"));
		// ticketId must equal the MD5 of the app id followed by the manager's appSecret. os is "A"
		// and dt is the device model.
		assertEquals(MD5Utils.getMD5String("elsaro" + MainApp.getSecretMgr().appSecret), p.getString("ticketId"));
		assertEquals(MainApp.getSecretMgr().getClientId(), p.getString("clientId"));
		assertEquals("A", p.getString("os"));
		assertEquals(android.os.Build.MODEL, p.getString("dt"));
		assertNotNull(p.getString("vc"));
	}

	@Test
	public void getCarriesCommonParamsInUrlAndCachesAdvert() {
		final Object[] answer = new Object[1];
		// The callback's first argument is the load result. true means the advert loaded, after
		// which it is also cached.
		HomeAdvertDB.getInstance().loadDatas(ctx, objects -> answer[0] = objects[0]);
		assertTrue(Screens.waitFor(() -> answer[0] != null));
		assertEquals(true, answer[0]);
		// The server records this call as a GET, and assertCommon checks the same common params on
		// it.
		assertCommon(Screens.server().received("/HomeAction/homeAdvert.do"), "GET");
		assertNotNull("the advert is cached", HomeAdvertDB.getInstance().getAdvert(ctx).getJSONArray("banner"));
	}

	@Test
	public void postCarriesCommonParamsInBody() {
		LogMgr.logClientInfo(ctx, "params-test", "click", false, new HashMap<String, Object>());
		final JSONObject[] got = new JSONObject[1];
		// The wait keeps the latest log.do record and accepts it only when its module is
		// params-test, because other log posts can reach the same path.
		assertTrue(Screens.waitFor(() -> (got[0] = Screens.server().received("/SysAction/log.do")) != null
				&& "params-test".equals(got[0].getJSONObject("params").getString("module"))));
		assertCommon(got[0], "POST");
	}

	@Test
	public void failedCallAnswersHandlerWithCodeAndSentParams() {
		final String[] rp = new String[1];
		// No action serves this path, so the server answers with a failure.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/NoAction/none.do");
		req.getParams().put("q", "1");
		HttpUtils.get(ctx, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				rp[0] = msg.getData().getString(HttpUtils.RESPONSE_ROOT);
			}
		});
		assertTrue(Screens.waitFor(() -> rp[0] != null));
		JSONObject jo = JSONObject.parseObject(rp[0]);
		assertFalse(jo.getBooleanValue("success"));
		assertEquals(500, jo.getIntValue("code"));
		// The failure reply carries success false, code 500, and the sent params under
		// RESPONSE_PARAMS, so q comes back as "1".
		assertEquals("1", jo.getJSONObject(HttpUtils.RESPONSE_PARAMS).getString("q"));
	}
}
