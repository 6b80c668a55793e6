package com.elsaro.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.membership.activity.MemberShipCartAct;
import com.elsaro.app.module.shop.activity.ShopAct;
import com.elsaro.app.view.MyWebView;
import com.nortevia.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** In-app web pages with their JS bridge, and a scanned code that the server turns into a screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void webPageLoadsWithAppParamsAndItsBridgeOpensScreens() {
		MainApp.setVisited();
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		String page = Screens.server().baseUrl() + "/webshop/goods.php?id=1";
		new JSMgr(home).toAct(page, new JSONObject());
		ActivityController<WebviewAct> first = Robolectric.buildActivity(WebviewAct.class, shadowOf(home).getNextStartedActivity()).setup();
		WebviewAct web = first.get();
		MyWebView view = (MyWebView) web.findViewById(R.id.MyWebView);
		String loaded = shadowOf(view).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(page) && loaded.contains("&appId=" + MainApp.appId + "&clientId="));
		view.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/news"); // a link to another host gets no app params
		assertEquals("http://example.com/news", shadowOf(view).getLastLoadedUrl());

		JSMgr bridge = (JSMgr) shadowOf(view).getJavascriptInterface("app");
		assertFalse(bridge.isLogin());
		bridge.setTitle("商品详情");
		assertEquals("商品详情", web.getMineTitle().toString());
		bridge.gotoAct("com.elsaro.app.module.shop.activity.ShopAct", "curIndex=1");
		Intent shop = shadowOf(web).getNextStartedActivity();
		assertEquals(ShopAct.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("curIndex"));
		bridge.tryLogin("");
		assertEquals(LoginAct.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

		// a second page opened and closed: the bridge then acts on the first page again
		bridge.gotoAct(Screens.server().baseUrl() + "/webshop/sure.php?id=1", "");
		first.pause();
		ActivityController<WebviewAct> second = Robolectric.buildActivity(WebviewAct.class, shadowOf(web).getNextStartedActivity()).setup();
		second.get().finish();
		second.pause().stop().destroy();
		first.resume();
		bridge.scanQRCode("onScan");
		ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		view.QRCodeCallback("JUMP-MEMBER");   // the scanner's code, as the page's onActivityResult hands it on
		assertEquals("javascript:onScan('JUMP-MEMBER')", shadowOf(view).getLastLoadedUrl());
		view.QRCodeCallback("Joe's 100%");
		assertEquals("javascript:onScan('Joe\\u0027s 100\\u0025')", shadowOf(view).getLastLoadedUrl());
		bridge.finish();
		assertTrue(web.isFinishing());
	}

	@Test
	public void scannedCodeOpensTheScreenTheServerNames() {
		MainApp.setVisited();
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		new JSMgr(home).toAct("QRCODE_ACT", new Bundle());
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(home).receiveResult(scan.intent, CaptureActivity.RESULT_CODE, new Intent().putExtra("result", "JUMP-MEMBER"));
		assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MemberShipCartAct.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("memberTypeId"));
	}
}
