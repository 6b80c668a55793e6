/*
 * Checks the app's links to outside services against the in-process server. The start screen binds
 * push, sending the same ids it stores locally, adds the app id as a push tag, and logs the splash
 * module. A dialog attached to a screen jump asks the server where to go after the user's choice.
 * Each test reads what the server received, waiting for asynchronous sends.
 */
package com.elsaro.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushManager;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.welriza.android.common.utils.SpUtils;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.home.activity.IndexStartAct;
import com.elsaro.app.module.shop.activity.ShopAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push binding, client logs and dialog requests reach the push stand-in and the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

	@Test
	public void startBindsPushAndLogsTheSplash() {
		// Only the start screen is created; binding and logging happen on their own, so the test
		// waits for the bind call to arrive.
		Robolectric.buildActivity(IndexStartAct.class).setup();
		assertTrue(Screens.waitFor(() -> Screens.server().received("/SysAction/baiduBind.do") != null));
		JSONObject stored = (JSONObject) SpUtils.getJson(RuntimeEnvironment.getApplication(), "BAIDU_BIND_INFO");
		JSONObject sent = Screens.server().received("/SysAction/baiduBind.do").getJSONObject("params");
		// The ids stored under BAIDU_BIND_INFO must be the ones sent in the bind request.
		assertEquals(stored.getString("userId"), sent.getString("baiduUserId"));
		assertEquals(stored.getString("channelId"), sent.getString("baiduChannelId"));
		assertTrue(PushManager.tags.contains(MainApp.appId));
		JSONArray logs = Screens.server().clientLogs();
		boolean splash = false;
		for (int i = 0; i < logs.size(); i++) {
			// The |= collects a match from any log entry, so the splash entry can appear anywhere
			// in the list.
			splash |= "启动页".equals(logs.getJSONObject(i).getString("module"));
		}
		assertTrue(splash);
	}

	@Test
	public void aDialogBeforeAScreenAsksTheServerWhereToGo() {
		MainApp.setVisited();
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		JSONObject entry = new JSONObject();
		entry.put("PARAMS", "DIALOG={\"TITLE\":\"限时活动\",\"BODY\":\"去商城看看？\",\"LTEXT\":\"不了\",\"RTEXT\":\"去看看\","
				+ "\"CLOSE\":true,\"RClick\":\"{'REQUEST':true,'TYPEID':'1'}\"}");
		// The DIALOG parameter makes toAct show the dialog instead of opening the named screen
		// straight away.
		new JSMgr(home).toAct("com.elsaro.app.module.membership.activity.MemberShipCartAct", entry);
		assertTrue(Screens.windowTexts().contains("去商城看看？"));
		// The queue is cleared first, so only a screen started after the click is seen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Screens.click("去看看");
		assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		assertEquals(ShopAct.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Tapping the right-hand button is reported to the server as click YES, and the shop
		// screen it names is then started.
		assertEquals("YES", Screens.server().received("/SysAction/dialogRequest.do").getJSONObject("params").getString("click"));
	}
}
