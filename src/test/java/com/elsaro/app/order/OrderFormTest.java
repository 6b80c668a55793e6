/*
 * Tests the order forms against the test server. Helpers save an address, open the form from the
 * cart's checkout or from a package detail, and submit it. Each order is then read back from the
 * server through the orderId in the form's data extra. The tests cover a bonus lowering the total
 * while the invoice and delivery choices stay set, freight below the free amount, refusal of
 * express delivery without an address, and package orders. The package tests cancel their orders
 * at the end so the package stock is back for ShopTest.
 */
package com.elsaro.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.mine.activity.MineAddressAct;
import com.elsaro.app.module.mine.activity.MineCartAct;
import com.elsaro.app.module.shop.activity.PackageDetailAct;
import com.elsaro.app.module.shop.activity.PackageOrderFormAct;
import com.elsaro.app.module.shop.activity.PayAct;
import com.elsaro.app.module.shop.activity.ShopOrderBonusListAct;
import com.elsaro.app.module.shop.activity.ShopOrderFormAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order form the cart's checkout (or a package's buy button) opens: address, bonus, invoice, freight, submitted to the server. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormTest {

	/**
	 * Saves one address on the server for the account in use, with consignee 赵六 at 福华路3号; the
	 * tests later look for these texts on the form and in the order.
	 */
	static void address(String mobile) {
		Screens.call("/UserAction/auth/saveUserAddress.do", "userAddress", "{\"CONSIGNEE\":\"赵六\",\"MOBILE\":\"" + mobile + "\",\"CITY\":\"77\",\"ADDRESS\":\"福华路3号\"}");
	}

	/** The cart's checkout: the order form it opens, loaded. */
	static ShopOrderFormAct checkout(MineCartAct cart) {
		// Clicking buy starts ShopOrderFormAct; the wait covers the case where it is started after
		// a delay.
		cart.findViewById(R.id.mine_cart_view_bbar_buy).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null));
		ShopOrderFormAct form = Screens.next(cart);
		// settle lets the form's loading finish before the caller reads its texts.
		Screens.settle();
		return form;
	}

	static JSONObject order(ShopOrderFormAct form) {
		// The form's data extra is JSON holding orderId; the order itself is fetched from the
		// server, so it shows what the server stored.
		return Mine.S.getOrder(JSON.parseObject(form.getIntent().getStringExtra("data")).getString("orderId"));
	}

	static void submit(ShopOrderFormAct form) {
		form.findViewById(R.id.shop_order_form_act_submit).performClick();
		// The wait ends on either outcome, a started activity when submitting works or a toast
		// when it is refused; callers assert which one happened.
		Screens.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
	}

	@Test
	public void cartCheckoutWithBonusIsSubmitted() {
		MineCartAct cart = CartTest.openCart("13900001401");
		address("13900001401");
		ShopOrderFormAct form = checkout(cart);
		Screens.print(form);
		assertTrue(Screens.texts(form).containsAll(java.util.Arrays.asList("赵六", "福华路3号", "￥516.00")));
		form.findViewById(R.id.shop_order_form_invoice_title_layout).performClick();
		ListView contents = (ListView) form.findViewById(R.id.invoice_content_list);
		Screens.settle();
		contents.performItemClick(contents.getChildAt(1), 1, 1); // 服务费, which the bonus below must leave chosen
		form.findViewById(R.id.invoice_save_btn).performClick();
		RadioGroup delivery = (RadioGroup) form.findViewById(R.id.shop_order_form_delivery_method_group);
		delivery.check(R.id.shop_order_form_delivery_method_station); // so is the delivery

		form.findViewById(R.id.shop_order_form_bonus_expand).performClick();
		// Peeked and not taken, so the same intent can be handed back with the bonus list's result
		// further down.
		Intent opened = shadowOf(form).peekNextStartedActivity();
		ShopOrderBonusListAct bonuses = Screens.next(form);
		ListView list = (ListView) bonuses.findViewById(R.id.order_bonus_list);
		assertTrue(Screens.waitFor(() -> list.getChildCount() == 1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Picking the bonus already writes it into the server's order as one BONUSLIST entry,
		// before the select button is pressed.
		assertTrue(Screens.waitFor(() -> order(form).getJSONArray("BONUSLIST").size() == 1));
		bonuses.findViewById(R.id.order_select_btn).performClick();
		// The bonus list returns only a result code; the form reloads the order instead of reading
		// data from the result.
		shadowOf(form).receiveResult(opened, shadowOf(bonuses).getResultCode(), null);
		// The total falls from 516.00 to 496.00, so the chosen bonus takes 20 off.
		assertTrue(Screens.waitFor(() -> Screens.texts(form).contains("￥496.00")));
		// The station delivery checked before opening the bonus list survives the reload.
		assertEquals(R.id.shop_order_form_delivery_method_station, delivery.getCheckedRadioButtonId());
		delivery.check(R.id.shop_order_form_delivery_method_express);

		submit(form);
		assertEquals(PayAct.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		JSONObject o = order(form);
		// A submitted order has STATUS 0; an order that was refused stays at -1, as the express
		// test shows.
		assertEquals(0, o.getIntValue("STATUS"));
		assertEquals("赵六", o.getJSONObject("RECEIVER").getString("CONSIGNEE"));
		// The amount paid is the 496 the form showed after the bonus.
		assertEquals(496, o.getDoubleValue("PAID_AMOUNT"), 0.001);
		assertEquals("服务费", o.getJSONObject("INVOICE").getString("INV_CONTENT"));
	}

	@Test
	public void freightUnderTheFreeAmountAndTheChosenInvoiceReachTheOrder() {
		MineCartAct cart = CartTest.openCart("13900001402", 1, "318.00");
		address("13900001402");
		ShopOrderFormAct form = checkout(cart);
		// 198 of goods is under the free-shipping amount: the receiver's city costs 8
		assertTrue(Screens.waitFor(() -> Screens.texts(form).containsAll(java.util.Arrays.asList("8.00", "￥326.00"))));
		form.findViewById(R.id.shop_order_form_invoice_title_layout).performClick();
		ListView payees = (ListView) form.findViewById(R.id.invoice_info_list);
		Screens.settle();
		// a payee added to the panel's list is shown with the others
		form.findViewById(R.id.invoice_add).performClick();
		((android.widget.EditText) form.findViewById(R.id.invoice_save_view_edit)).setText("深圳某公司");
		form.findViewById(R.id.invoice_save).performClick();
		// Saving a payee grows the panel's list from two rows to three.
		assertTrue(Screens.waitFor(() -> payees.getChildCount() == 3));
		form.findViewById(R.id.invoice_add).performClick(); // and a second one is added beside it
		((android.widget.EditText) form.findViewById(R.id.invoice_save_view_edit)).setText("广州某公司");
		form.findViewById(R.id.invoice_save).performClick();
		assertTrue(Screens.waitFor(() -> payees.getChildCount() == 4));
		// Row 1 is the preset payee 个人 and not either of the new ones, as the invoice text below
		// shows.
		payees.performItemClick(payees.getChildAt(1), 1, 1);
		form.findViewById(R.id.invoice_save_btn).performClick();
		Screens.settle();
		Screens.print(form);
		assertEquals("个人", ((android.widget.TextView) form.findViewById(R.id.shop_order_form_invoice_text)).getText().toString());
		// delivered to the station, in the same city: the form keeps the freight and the order asks what it shows
		((android.widget.RadioGroup) form.findViewById(R.id.shop_order_form_delivery_method_group)).check(R.id.shop_order_form_delivery_method_station);
		Screens.settle();
		// Switching to the station leaves freight at 8.00 and the total at 326.00.
		assertTrue(Screens.texts(form).containsAll(java.util.Arrays.asList("8.00", "￥326.00")));
		submit(form);
		JSONObject o = order(form);
		assertEquals("个人", o.getJSONObject("INVOICE").getString("INV_PAYEE"));
		assertEquals(8, o.getDoubleValue("FREIGHT_AMOUNT"), 0.001);
		// The order holds what the form showed: 318 of goods plus 8 of freight makes 326.
		assertEquals(326, o.getDoubleValue("ORDER_AMOUNT"), 0.001);
	}

	@Test
	public void expressWithoutAnAddressIsRefused() {
		ShopOrderFormAct form = checkout(CartTest.openCart("13900001403"));
		// no address: delivery to the station is chosen; switching to express leaves no receiver
		((android.widget.RadioGroup) form.findViewById(R.id.shop_order_form_delivery_method_group)).check(R.id.shop_order_form_delivery_method_express);
		submit(form);
		// The refusal is only a toast, and the form stays open.
		assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
		// The refused order was never submitted, so it still has STATUS -1.
		assertEquals(-1, order(form).getIntValue("STATUS"));
	}

	/** The package detail as the package list (ShopTest) opens it, bought: the package order form it opens. */
	static PackageOrderFormAct buyPackage() {
		// goodsId 201 is the package whose order is checked below through PACKAGE_GOODS_ID.
		PackageDetailAct detail = Screens.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PackageDetailAct.class).putExtra("goodsId", "201").putExtra("categoryId", "1"));
		Screens.settle();
		detail.findViewById(R.id.tobuy).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
		return Screens.next(detail);
	}

	@Test
	public void packageBoughtFromItsDetailIsSubmitted() {
		Mine.login("13900001404");
		address("13900001404");
		PackageOrderFormAct form = buyPackage();
		// The saved address and the package price 399.00 appear once the form has loaded.
		assertTrue(Screens.waitFor(() -> Screens.texts(form).containsAll(java.util.Arrays.asList("赵六", "福华路3号", "￥399.00"))));
		Screens.print(form);
		form.findViewById(R.id.package_order_form_submit).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
		assertEquals(PayAct.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		JSONObject o = Mine.S.getOrder(JSON.parseObject(form.getIntent().getStringExtra("data")).getString("orderId"));
		assertEquals(201, o.getIntValue("PACKAGE_GOODS_ID"));
		assertEquals("小保养套餐（全合成）", o.getJSONArray("GOODSLIST").getJSONObject(0).getString("GOODS_NAME"));
		assertEquals(0, o.getIntValue("STATUS"));
		assertEquals("赵六", o.getJSONObject("RECEIVER").getString("CONSIGNEE"));
		Screens.call("/OrderAction/auth/cancle.do", "orderId", o.getString("ORDER_ID")); // gives the stock back for ShopTest
	}

	@Test
	public void packageFormWithoutAnAddressTakesOneFromTheAddresses() {
		Mine.login("13900001405");
		PackageOrderFormAct form = buyPackage();
		assertTrue(Screens.waitFor(() -> Screens.texts(form).contains("￥399.00")));
		// 新增收货地址 opens the addresses for the form; the one added there and chosen is the receiver
		form.findViewById(R.id.shop_order_form_delivery_express_empty).performClick();
		// Peeked before address() and next() so it can carry the address screen's result back to
		// the form.
		Intent opened = shadowOf(form).peekNextStartedActivity();
		// The address is saved after the address screen is started but before it is launched, so
		// that screen's list loads with exactly this one entry.
		address("13900001405");
		MineAddressAct addresses = Screens.next(form);
		ListView lv = (ListView) addresses.findViewById(R.id.mine_address_list);
		assertTrue(Screens.waitFor(() -> lv.getChildCount() == 1));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Handing back the code and intent from the address screen sets the clicked address as the
		// form's receiver.
		shadowOf(form).receiveResult(opened, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertTrue(Screens.waitFor(() -> Screens.texts(form).containsAll(java.util.Arrays.asList("赵六", "福华路3号"))));
		form.findViewById(R.id.package_order_form_submit).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null));
		// The receiver stored on the server order is the address picked on the address screen.
		JSONObject o = Mine.S.getOrder(JSON.parseObject(form.getIntent().getStringExtra("data")).getString("orderId"));
		assertEquals("赵六", o.getJSONObject("RECEIVER").getString("CONSIGNEE"));
		Screens.call("/OrderAction/auth/cancle.do", "orderId", o.getString("ORDER_ID")); // gives the stock back for ShopTest
	}
}
