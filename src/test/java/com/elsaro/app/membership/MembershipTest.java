/*
 * Exercises HomeAct's membership tab and the purchase of a membership type against the test
 * server. memberTab opens the tab. cartOf waits for the list, taps a row's buy button and waits
 * for the cart screen to show its price. The tests then check where the buy tap leads: a payment
 * screen backed by a server order, the register screen, or a refusal toast. Payment is marked at
 * the server directly, and a new login is needed before the tab shows the membership.
 */
package com.elsaro.app.membership;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.shop.activity.PayAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The membership tab, a membership type's purchase, and the member's own services. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

	/** HomeAct with its Membership tab (nav index 1) opened. */
	static HomeAct memberTab() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		((ViewGroup) home.findViewById(R.id.home_bottombar_nav)).getChildAt(1).performClick();
		return home;
	}

	/** The cart screen of a membership type offered in the tab, once it shows its price. */
	static Activity cartOf(int row, String price) {
		HomeAct home = memberTab();
		// Waits for the list's rows, because tapping earlier would find no child at the given row.
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("特权详情")));
		((ListView) home.findViewById(R.id.membership_frag_listview)).getChildAt(row).findViewById(R.id.memberhip_list_item_buybtn).performClick();
		Activity cart = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(cart).contains(price)));
		return cart;
	}

	@Test
	public void buyMembershipThenSeeItsServices() throws Exception {
		Screens.user("13900001901", "123456");
		Screens.login("13900001901", "123456");
		Activity cart = cartOf(0, "299");
		Screens.print(cart);
		assertTrue(Screens.texts(cart).contains("洗车会员"));
		cart.findViewById(R.id.membership_cart_view_bbar_buy).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null));
		Intent pay = shadowOf(cart).getNextStartedActivity();
		assertEquals(PayAct.class.getName(), pay.getComponent().getClassName());
		// The pay intent carries only the order id, so the order is looked up at the server to
		// check its type and its amount of 299.
		JSONObject order = Screens.server().getOrder(pay.getStringExtra("orderId"));
		assertEquals("membership", order.getString("TYPE"));
		assertEquals(299, order.getIntValue("ORDER_AMOUNT"));

		// paid, the user is a member at the next login: the tab shows the membership and its services
		assertTrue(Screens.server().markPaid(order.get("ORDER_ID")));
		Screens.login("13900001901", "123456");
		HomeAct home = memberTab();
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("12次")));
		Screens.print(home);
		assertTrue(Screens.texts(home).contains("精致洗车"));
	}

	@Test
	public void buyIsRefusedWithoutLoginOrAFittingCar() throws Exception {
		Screens.server();
		Activity cart = cartOf(0, "299");
		cart.findViewById(R.id.membership_cart_view_bbar_buy).performClick();
		// Without a login, the buy tap opens the register screen instead of creating an order.
		assertEquals(RegisterAct.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

		// 保养会员 is only for some car models; a user without a car gets the server's refusal
		Screens.user("13900001902", "123456");
		Screens.login("13900001902", "123456");
		// Takes the order count before the refused buy; the same count afterwards shows that no
		// order was created.
		int orders = Screens.server().orders().size();
		Activity cart2 = cartOf(1, "199");
		cart2.findViewById(R.id.membership_cart_view_bbar_buy).performClick();
		// Waits, because the refusal comes back from the server rather than from a local check.
		assertTrue(Screens.waitFor(() -> "该会员不适用于您的车型".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(cart2).getNextStartedActivity());
		assertEquals(orders, Screens.server().orders().size());
	}
}
