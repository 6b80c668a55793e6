/*
 * Tests of paying an unpaid order. pay logs a user in, makes an order, opens it from the to-pay
 * list and returns the loaded pay screen, whose orderId extra leads back to the server order. Each
 * test picks a way to pay and checks a toast, the window texts, or the server's record of received
 * calls. The order's STATUS stays 0 until markPaid sets it on the server.
 */
package com.elsaro.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.module.mine.activity.MineOrderAct;
import com.elsaro.app.module.shop.activity.PayAct;
import com.elsaro.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying an unpaid order from my orders; the Alipay and WeChat stand-ins answer unpaid and the app says so. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The paid message, which must not appear while the order is still due.
	 */
	static final String PAID = "已经成功支付，我们会尽快为您处理！";

	/** A new unpaid order of the user, its pay screen opened from the to-pay list and loaded. */
	static PayAct pay(String mobile) {
		Mine.login(mobile);
		Mine.order(mobile);
		MineOrderAct list = MyOrdersTest.open(R.id.mine_home_topay);
		list.findViewById(R.id.mine_order_list_item_pay).performClick();
		PayAct pay = Screens.next(list);
		// ￥326.00 is the order's total, and seeing it shows the pay screen has read the order.
		assertTrue(Screens.waitFor(() -> Screens.texts(pay).contains("￥326.00")));
		return pay;
	}

	static String id(PayAct pay) {
		return pay.getIntent().getStringExtra("orderId");
	}

	@Test
	public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() {
		PayAct pay = pay("13900001501");
		Screens.print(pay);
		pay.findViewById(R.id.checklayout_alipayclient).performClick();
		pay.findViewById(R.id.pay).performClick();
		// The Alipay client answers with the 用户取消 toast, and the server order stays at STATUS 0.
		assertTrue(Screens.waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, Mine.S.getOrder(id(pay)).getIntValue("STATUS"));
	}

	@Test
	public void weixinPayIsStillDueUntilTheServerHasThePayment() {
		PayAct pay = pay("13900001502");
		pay.findViewById(R.id.checklayout_weixin).performClick();
		pay.findViewById(R.id.pay).performClick();
		// The wxPay call reaching the server is the only sign that the payment began.
		assertTrue(Screens.waitFor(() -> Mine.S.received("/PayAction/auth/wxPay.do") != null));
		// WeChat never answers: back on the pay screen it reads the order again and it is still due
		pay.onWindowFocusChanged(true);
		Screens.settle();
		assertTrue(Screens.texts(pay).containsAll(java.util.Arrays.asList("￥326.00", "微信支付")));
		assertFalse(Screens.windowTexts().contains(PAID));
		assertEquals(0, Mine.S.getOrder(id(pay)).getIntValue("STATUS"));
		// After markPaid, a second focus change makes the screen read the order again, this time
		// paid.
		Mine.S.markPaid(id(pay));
		pay.onWindowFocusChanged(true);
		// paid and not yet shared: the share offer, with the bonus sharing earns
		assertTrue(Screens.waitFor(() -> Screens.windowTexts().contains("分享这笔订单，可获得一张10元分享券")));
		// the paid order is not paid again from the account
		Screens.settle();
		// The settle lets any pending call go out first. A null record then means pay.do never
		// reached the server.
		assertNull(Mine.S.received("/OrderAction/auth/pay.do"));
	}

	@Test
	public void webPayPageShowsTheOrderUnpaid() throws Exception {
		PayAct pay = pay("13900001503");
		pay.findViewById(R.id.checklayout_alipayweb).performClick();
		pay.findViewById(R.id.pay).performClick();
		WebviewAct web = Screens.next(pay);
		// The web screen only loads a URL. The test fetches that URL itself and reads the page as
		// UTF-8.
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.MyWebView)).getLastLoadedUrl();
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(page, page.contains("订单号：" + Mine.S.getOrder(id(pay)).getString("ORDER_SN")) && page.contains("￥326.00") && page.contains("支付状态：未支付"));
	}

	@Test
	public void sharingAPaidOrderEarnsABonusOnlyWhenWeixinAnswersDone() {
		Mine.login("13900001504");
		// Two orders, both paid, so both sit in the to-deliver list and each can be shared.
		String first = Mine.order("13900001504"), second = Mine.order("13900001504");
		Mine.S.markPaid(first);
		Mine.S.markPaid(second);
		MineOrderAct list = MyOrdersTest.open(R.id.mine_home_todeliver);
		share(list, first);
		assertTrue(Screens.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())));
		// Opening the share already counts on the server: the user has 2 bonuses before WeChat
		// answers.
		assertEquals(2, Mine.S.user("13900001504").getJSONArray("BONUSES").size());
		// WeChat reports the share done to its entry screen
		BaseResp done = new BaseResp();
		// An ERR_OK answer is delivered before WXEntryActivity is built and set up. The bonus
		// toast is expected once that entry screen has run with the answer waiting.
		done.errCode = BaseResp.ErrCode.ERR_OK;
		WXAPIFactory.deliver(done);
		Robolectric.buildActivity(WXEntryActivity.class).setup();
		assertTrue(Screens.waitFor(() -> "分享成功，获得一张10元分享券".equals(ShadowToast.getTextOfLatestToast())));
		// The new third bonus, at index 2, has TYPE_ID 3.
		assertEquals(3, Mine.S.user("13900001504").getJSONArray("BONUSES").getJSONObject(2).getIntValue("TYPE_ID"));
		// the next order shared reports that order
		share(list, second);
		// The last payShare.do the server received names the second order. So a later share
		// reports its own order, not the first.
		assertTrue(Screens.waitFor(() -> second.equals(Mine.S.received("/PayAction/payShare.do").getJSONObject("params").getString("orderId"))));
	}

	/** Taps share on the list row of that order, then WeChat in the share dialog. */
	static void share(MineOrderAct list, String id) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		// Finds the text view of that order's number on the list window. The loop below climbs its
		// parents until one holds a share button, which is that order's row.
		list.getWindow().getDecorView().findViewsWithText(found, Mine.S.getOrder(id).getString("ORDER_SN"), android.view.View.FIND_VIEWS_WITH_TEXT);
		android.view.View row = found.get(0);
		while (row.findViewById(R.id.mine_order_list_item_share) == null) row = (android.view.View) row.getParent();
		row.findViewById(R.id.mine_order_list_item_share).performClick();
		// The share dialog is the latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_share_select_wechat).performClick();
	}
}
