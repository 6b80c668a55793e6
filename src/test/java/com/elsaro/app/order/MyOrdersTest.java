/*
 * Drives the Mine tab's order lists against the shared server. Each test logs in with a mobile of
 * its own and makes an order with Mine.order. It then moves the order along on the server
 * (markPaid, advance, receive) and opens the list for that status through open. Assertions read
 * both the screen texts and the server's copy of the order, so the screen and the stored state are
 * checked together.
 */
package com.elsaro.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineOrderAct;
import com.elsaro.app.module.mine.activity.MineOrderDetailAct;
import com.elsaro.app.module.mine.activity.MineToCommentAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My orders by type from the Mine tab, their detail, shipping, receiving, commenting and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	/**
	 * Opens the Mine tab and taps the nav entry for one order type, given as that entry's R.id. It
	 * returns the list screen once pending work has settled.
	 */
	static MineOrderAct open(int navId) {
		HomeAct home = Screens.mineTab();
		home.findViewById(navId).performClick();
		MineOrderAct list = Screens.next(home);
		Screens.settle();
		return list;
	}

	@Test
	public void shippedOrderIsShownInDetailAndReceived() {
		Mine.login("13900001601");
		String id = Mine.order("13900001601");
		// markPaid followed by advance puts the order in the to-receive list. That list shows the
		// order number, the status text and the total of ￥326.00.
		Mine.S.markPaid(id);
		Mine.S.advance(id);
		MineOrderAct list = open(R.id.mine_home_toreceive);
		Screens.print(list);
		assertTrue(Screens.texts(list).containsAll(java.util.Arrays.asList(Mine.S.getOrder(id).getString("ORDER_SN"), "待收货", "￥326.00")));

		((android.view.View) list.findViewById(R.id.order_layout).getParent()).performClick();
		MineOrderDetailAct detail = Screens.next(list);
		Screens.settle();
		Screens.print(detail);
		assertTrue(Screens.texts(detail).contains("周七"));

		list.findViewById(R.id.mine_order_list_item_shipping).performClick();
		android.app.Activity shipping = Screens.next(list);
		assertTrue(Screens.texts(shipping).containsAll(java.util.Arrays.asList("物流公司：顺丰速运", "运单号码：" + Mine.S.getOrder(id).getString("INVOICE_NO"))));

		list.findViewById(R.id.mine_order_list_item_receipt).performClick();
		// The confirm dialog must be answered before the server records the receipt. After that,
		// STATUS reads 3.
		Mine.dialogClick("确认");
		assertTrue(Screens.waitFor(() -> Mine.S.getOrder(id).getIntValue("STATUS") == 3));
	}

	@Test
	public void cancelledOrderLeavesTheToPayList() {
		Mine.login("13900001602");
		String id = Mine.order("13900001602");
		MineOrderAct list = open(R.id.mine_home_topay);
		String sn = Mine.S.getOrder(id).getString("ORDER_SN");
		assertTrue(Screens.texts(list).contains(sn));
		// its station section opens the station order, which has no service code before payment
		((android.view.View) list.findViewById(R.id.order_layout).getParent()).performClick();
		MineOrderDetailAct detail = Screens.next(list);
		Screens.settle();
		detail.findViewById(R.id.mine_order_detail_service_info).performClick();
		android.app.Activity station = Screens.next(detail);
		assertTrue(Screens.waitFor(() -> Screens.texts(station).containsAll(java.util.Arrays.asList("福田汽车服务中心", "暂无"))));
		// The list stays open under the detail and station screens, so its cancel button can be
		// tapped directly. The OK dialog sets STATUS to 5, and the order's number then leaves the
		// to-pay list.
		list.findViewById(R.id.mine_order_list_item_cancel).performClick();
		Mine.dialogClick(list.getString(R.string.button_ok));
		assertTrue(Screens.waitFor(() -> Mine.S.getOrder(id).getIntValue("STATUS") == 5));
		assertTrue(Screens.waitFor(() -> !Screens.texts(list).contains(sn)));
		Screens.print(list);
	}

	@Test
	public void receivedOrderIsCommentedOnItsStation() {
		Mine.login("13900001603");
		// at station 3, whose comment count no other test reads
		String id = Mine.order("13900001603", "3");
		Mine.S.markPaid(id);
		Mine.S.advance(id);
		// receive.do is called on the server directly, so the order lands in the to-comment list
		// without the app's receipt dialog.
		Screens.call("/OrderAction/auth/receive.do", "orderId", id);
		MineOrderAct list = open(R.id.mine_home_tocomment);
		list.findViewById(R.id.mine_order_list_item_comment).performClick();
		MineToCommentAct comment = Screens.next(list);
		// The comment field exists only once the order's goods have loaded, so the test waits for
		// it before rating.
		assertTrue(Screens.waitFor(() -> comment.findViewById(R.id.mine_order_info_goods_item_comment) != null));
		Screens.print(comment);
		((android.widget.RatingBar) comment.findViewById(R.id.mine_order_info_goods_item_ratingbar2)).setRating(3);
		((android.widget.EditText) comment.findViewById(R.id.mine_order_info_goods_item_comment)).setText("师傅很细心");
		java.util.ArrayList<android.view.View> submit = new java.util.ArrayList<>();
		// The click goes to the parent of the first view whose text contains 提交.
		comment.getWindow().getDecorView().findViewsWithText(submit, "提交", android.view.View.FIND_VIEWS_WITH_TEXT);
		((android.view.View) submit.get(0).getParent()).performClick();
		// A finishing screen marks the submit as done. The stored comment holds the typed text and
		// attitude 3 from the second rating bar. It also holds quality 5, which the test never
		// set.
		assertTrue(Screens.waitFor(comment::isFinishing));
		com.alibaba.fastjson.JSONObject c = Mine.S.getOrder(id).getJSONArray("COMMENTS").getJSONObject(0);
		assertEquals("师傅很细心", c.getString("CONTENT"));
		assertEquals(3, c.getIntValue("ATTITUDE_RANK"));
		assertEquals(5, c.getIntValue("QUALITY_RANK"));
	}
}
