/*
 * Tests the cart screen reached from the Mine tab. Goods are put in through a server call, and
 * prices are computed by the test server. openCart waits for the expected total and then settles,
 * so that later taps are not dropped. line reads the user's cart line straight from the server to
 * confirm that the number, the station and a deletion were sent back. The last test checks that
 * checking out without a station asks for one.
 */
package com.elsaro.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineCartAct;
import com.elsaro.app.module.shop.activity.ShopSelfHelpStationAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart from the Mine tab, priced by the server; number, station and delete go back to it. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/** Logs in, puts two oils with fitting at station 1 in the cart and opens the cart from the Mine tab. */
	static MineCartAct openCart(String mobile) {
		// Two units of goods 102 at 198 each plus the 120 fitting make 516.00.
		return openCart(mobile, 2, "516.00");
	}

	static MineCartAct openCart(String mobile, int num, String total) {
		Mine.login(mobile);
		// The cart line is created at the server before the screen opens, so the screen only has
		// to load it.
		Screens.call("/CartAction/setCartGoods.do", "goodsList", "[{\"goodsId\":102,\"goodsNum\":" + num + ",\"buyType\":0}]", "stationId", "1");
		HomeAct home = Screens.mineTab();
		home.findViewById(R.id.mine_home_cart).performClick();
		MineCartAct cart = Screens.next(home);
		// The total shows once the server's price has arrived.
		assertTrue(Screens.waitFor(() -> Screens.texts(cart).contains(total)));
		// the cart drops a cost request within 100 ms of the last one, as a user's tap never is
		Screens.settle();
		return cart;
	}

	static JSONObject line(String mobile) {
		int uid = Mine.S.user(mobile).getIntValue("USER_ID");
		// Matches on the user's USER_ID and returns null when the user has no cart line, as after
		// a deletion.
		for (Object o : Mine.S.cartLines()) if (((JSONObject) o).getIntValue("USER_ID") == uid) return (JSONObject) o;
		return null;
	}

	@Test
	public void cartShowsGoodsAndCostAndChangesNumber() {
		MineCartAct cart = openCart("13900001301");
		Screens.print(cart);
		assertTrue(Screens.texts(cart).containsAll(java.util.Arrays.asList("壳牌喜力 HX7 5W-40 半合成机油 4L", "共2件商品", "￥120.00")));
		cart.findViewById(R.id.mine_cart_list_child_item_num_plus).performClick();
		// 3 x 198 + fitting 120
		assertTrue(Screens.waitFor(() -> Screens.texts(cart).contains("714.00")));
		// The new number is stored at the server as well.
		assertTrue(Screens.waitFor(() -> line("13900001301").getIntValue("GOODS_NUMBER") == 3));
	}

	@Test
	public void changedStationIsKeptAndRepriced() {
		MineCartAct cart = openCart("13900001302");
		cart.findViewById(R.id.station_change_view).performClick();
		Intent pick = shadowOf(cart).getNextStartedActivity();
		assertEquals(ShopSelfHelpStationAct.class.getName(), pick.getComponent().getClassName());
		// the station page answers with the station detail it shows; station 2 does no oil change
		Intent data = new Intent().putExtra("station", Screens.call("/StationAction/getStationDetails.do", "serviceId", "2").getJSONObject("result").getString("stationInfo"));
		shadowOf(cart).receiveResult(pick, ShopSelfHelpStationAct.RESULT_STATION, data);
		assertTrue(Screens.waitFor(() -> line("13900001302").getIntValue("SERVICE_ID") == 2));
		// With no oil change at station 2, the fitting drops out: 2 x 198 = 396.00.
		assertTrue(Screens.waitFor(() -> Screens.texts(cart).contains("396.00")));
	}

	@Test
	public void deletingTheLastGoodsShowsTheEmptyCart() {
		MineCartAct cart = openCart("13900001303");
		// Selects the row before its delete is tapped.
		cart.findViewById(R.id.mine_cart_list_child_item_checkLay).performClick();
		cart.findViewById(R.id.mine_cart_list_child_item_checkview_delete).performClick();
		assertTrue(Screens.waitFor(() -> cart.findViewById(R.id.mine_cart_view_empty_layout).getVisibility() == View.VISIBLE));
		assertEquals(null, line("13900001303"));
		Screens.print(cart);
	}

	@Test
	public void checkoutWithoutAStationOpensTheStationPickerForTheCheckedCar() {
		Mine.login("13900001304");
		// goods for the current car (checked, listed first) and for a second car, neither with a station
		Screens.call("/CartAction/setCartGoods.do", "goodsList", "[{\"goodsId\":102,\"goodsNum\":1,\"buyType\":0}]");
		// The second line is tied to car 1003; the first goes to the current car.
		Screens.call("/CartAction/setCartGoods.do", "goodsList", "[{\"goodsId\":102,\"goodsNum\":1,\"buyType\":0}]", "carId", "1003");
		HomeAct home = Screens.mineTab();
		home.findViewById(R.id.mine_home_cart).performClick();
		MineCartAct cart = Screens.next(home);
		// 198.00 is one unit of goods 102.
		assertTrue(Screens.waitFor(() -> Screens.texts(cart).contains("198.00")));
		cart.findViewById(R.id.mine_cart_view_bbar_buy).performClick();
		// The buy tap raises a prompt, and choosing "选择服务店" opens the station picker.
		Screens.click("选择服务店");
		assertEquals(ShopSelfHelpStationAct.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}
}
