package com.elsaro.app.membership;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.shop.activity.PayAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the membership tab, a membership type's purchase, and the member's own services. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {

	/** A fresh user on the server (no car, no membership). */
	static void newUser(String mobile) throws Exception {
		String base = Screens.server().baseUrl();
		new java.net.URL(base + "/UserAction/registerSmsCode.do?mobile=" + mobile).openStream().close();
		new java.net.URL(base + "/UserAction/registerNew.do?password=123456&username=" + mobile + "&smscode=" + Screens.server().lastSmsCode(mobile)).openStream().close();
	}

	/** Logs in through the app's own login screen. */
	static void login(String mobile) {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.field_login_user)).setText(mobile);
		((EditText) login.findViewById(R.id.filed_login_password)).setText("123456");
		login.findViewById(R.id.btn_login_login).performClick();
		assertTrue(Screens.waitFor(() -> login.isFinishing()));
	}

	/** HomeAct with its Membership tab (nav index 1) opened. */
	static HomeAct memberTab() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		((ViewGroup) home.findViewById(R.id.home_bottombar_nav)).getChildAt(1).performClick();
		return home;
	}

	/** The cart screen of the first membership type offered in the tab. */
	static Activity cartOfFirstType() {
		HomeAct home = memberTab();
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("特权详情")));
		((ListView) home.findViewById(R.id.membership_frag_listview)).getChildAt(0).findViewById(R.id.memberhip_list_item_buybtn).performClick();
		Activity cart = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(cart).contains("299")));
		return cart;
	}

	@Test
	public void buyMembershipThenSeeItsServices() throws Exception {
		newUser("13900001901");
		login("13900001901");
		Activity cart = cartOfFirstType();
		Screens.print(cart);
		assertTrue(Screens.texts(cart).contains("洗车会员"));
		cart.findViewById(R.id.membership_cart_view_bbar_buy).performClick();
		assertTrue(Screens.waitFor(() -> shadowNext(cart) != null));
		Intent pay = shadowNext(cart);
		assertEquals(PayAct.class.getName(), pay.getComponent().getClassName());
		JSONObject order = Screens.server().getOrder(pay.getStringExtra("orderId"));
		assertEquals("membership", order.getString("TYPE"));
		assertEquals(299, order.getIntValue("ORDER_AMOUNT"));

		// paid, the user is a member at the next login: the tab shows the membership and its services
		assertTrue(Screens.server().markPaid(order.get("ORDER_ID")));
		login("13900001901");
		HomeAct home = memberTab();
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("12次")));
		Screens.print(home);
		assertTrue(Screens.texts(home).contains("精致洗车"));
	}

	static Intent shadowNext(Activity a) {
		return org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity();
	}
}
