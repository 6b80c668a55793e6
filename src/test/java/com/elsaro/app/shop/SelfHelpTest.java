/*
 * Drives the self-help maintenance screens from the home tab. Each test logs in, opens the home
 * tab through ShopTest.home, and follows one path. The paths are the recommended list behind
 * home_dl_view, the mileage check, changing the list's goods and station, single items after a car
 * choice, and the manual. The server prices each selection, so tests wait for the shown price
 * instead of computing it. Results between screens are passed with callOnActivityResult, since
 * Robolectric does not deliver them.
 */
package com.elsaro.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.cars.CarsTest;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.home.activity.HomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Self-help maintenance from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class SelfHelpTest {

	@Test
	public void recommendListsItemsForTheCarAndRepricesAndOrdersTheSelection() {
		Screens.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		home.findViewById(R.id.home_dl_view).performClick();
		Activity list = Screens.next(home);
		TextView cost = (TextView) list.findViewById(R.id.shop_list_cost);
		// ￥563.00 is the oil, the filter and the labour at the nearby station.
		assertTrue(Screens.waitFor(() -> "￥563.00".equals(cost.getText().toString())));
		Screens.settle();
		Screens.print(list);
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("更换机油", "美孚1号 5W-30 全合成机油 4L", "曼牌机油滤清器", "福田汽车服务中心", "1项", "￥120.00", "共2件商品")));

		// unticking the filter leaves the oil and its labour: the server prices the new selection
		ListView rows = (ListView) list.findViewById(R.id.shop_list);
		((CheckBox) rows.getChildAt(1).findViewById(R.id.shop_list_view_item_check)).performClick();
		// Unticking row 1, the filter, takes the total from 563 to 518.
		assertTrue(Screens.waitFor(() -> "￥518.00".equals(cost.getText().toString())));
		assertTrue(Screens.texts(list).contains("共1件商品"));
		// without the station the oil is priced alone, as it would be ordered; ticking it again brings the labour back
		CheckBox station = (CheckBox) list.findViewById(R.id.shop_list_view_service_check);
		station.performClick();
		// Unticking the station drops the ￥120.00 labour: 518 − 120 = 398.
		assertTrue(Screens.waitFor(() -> "￥398.00".equals(cost.getText().toString())));
		station.performClick();
		assertTrue(Screens.waitFor(() -> "￥518.00".equals(cost.getText().toString())));

		list.findViewById(R.id.shop_list_button).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
		// The button starts the next screen with a data extra whose orderId names the server
		// order. That order holds only goods 101 and service 1.
		String data = shadowOf(list).getNextStartedActivity().getStringExtra("data");
		JSONObject order = Screens.server().getOrder(JSONObject.parseObject(data).get("orderId"));
		assertEquals(1, order.getJSONArray("GOODSLIST").size());
		assertEquals(101, order.getJSONArray("GOODSLIST").getJSONObject(0).getIntValue("GOODS_ID"));
		assertEquals(1, order.getIntValue("SERVICE_ID"));
	}

	/** With no station near, the server's advert dialog asks first; buying straight away orders without one. */
	@Test
	public void noNearStationAsksInAnAdvertDialogThenBuysWithoutOne() {
		Screens.login("13800000000", "123456");
		com.welriza.android.common.pojo.LocationInfo far = new com.welriza.android.common.pojo.LocationInfo();
		far.setCityName("广州");
		HomeAct home = ShopTest.home();
		// The location is set after ShopTest.home and before the list opens, so the list is priced
		// for a city with no near station.
		com.elsaro.app.common.MainApp.getLocationMgr().setLocationInfo(far);
		home.findViewById(R.id.home_dl_view).performClick();
		Activity list = Screens.next(home);
		TextView cost = (TextView) list.findViewById(R.id.shop_list_cost);
		assertTrue(Screens.waitFor(() -> cost.getText().toString().startsWith("￥")));
		Screens.settle();
		list.findViewById(R.id.shop_list_button).performClick();
		// The window texts serve as the failure message when the dialog text is missing.
		assertTrue(Screens.windowTexts().toString(), Screens.windowTexts().contains("您还未选择服务门店，可直接购买商品或选择门店安装"));
		Screens.click("直接购买");
		assertTrue(Screens.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
		String data = shadowOf(list).getNextStartedActivity().getStringExtra("data");
		// SERVICE_ID 0 means the order has no station.
		assertEquals(0, Screens.server().getOrder(JSONObject.parseObject(data).get("orderId")).getIntValue("SERVICE_ID"));
	}

	@Test
	public void mileageCheckListsDueItemsAndTakesThemToTheList() throws Exception {
		Screens.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		ShopTest.tap(home.findViewById(R.id.home_advert_list), "上门保养");
		Activity self = Screens.next(home);
		self.findViewById(R.id.i2).performClick();
		// The mileage dialog is read through ShopTest.field from the screen's navigate field and
		// its dlg field.
		android.view.View km = (android.view.View) ShopTest.field(ShopTest.field(self, "navigate"), "dlg");
		// Splitting after each digit gives 1, 5, 0, 0, 0, 8 and 删除. The delete key removes the 8,
		// leaving 15000.
		for (String key : "150008删除".split("(?<=\\d)")) ShopTest.tap(km, key);
		assertEquals("15000", ((TextView) km.findViewById(R.id.selfhelp_inkm_edit)).getText().toString());
		km.findViewById(R.id.selfhelp_inkm_btn).performClick();
		assertTrue(Screens.waitFor(() -> Screens.texts(self).contains("当前里程15000KM，下次保养里程15000KM")));
		Screens.print(self);
		assertTrue(Screens.texts(self).containsAll(Arrays.asList("更换机油", "更换机油滤清器", "更换空气滤清器")));
		// Brake pads are not due at 15000; they appear only after being added from the full list.
		assertTrue(!Screens.texts(self).contains("更换刹车片"));
		ShopTest.tap(self.getWindow().getDecorView(), "查看全部保养项目");
		Activity all = Screens.next(self);
		android.widget.ExpandableListView items = (android.widget.ExpandableListView) all.findViewById(R.id.items_list);
		assertTrue(Screens.waitFor(() -> Screens.texts(all).contains("刹车片")));
		// Selects child 1 of group 1, the second item of the second group, by its flat position.
		items.performItemClick(null, items.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		ShopTest.tap(all.getWindow().getDecorView(), "选好了");
		shadowOf(self).callOnActivityResult(10210, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
		assertTrue(Screens.waitFor(() -> Screens.texts(self).contains("更换刹车片")));
		self.findViewById(R.id.give_items_layout).performClick();
		Activity give = Screens.next(self);
		assertTrue(Screens.waitFor(() -> Screens.texts(give).containsAll(Arrays.asList("灯光检查", "涡轮增压器检查"))));
		self.findViewById(R.id.selfhelp_list_button).performClick();
		Activity list = Screens.next(self);
		TextView top = (TextView) list.findViewById(R.id.shop_list_top_text);
		// Three due items plus the added brake pads make four.
		assertTrue(Screens.waitFor(() -> top.getText().toString().endsWith("推荐4个保养项目")));
		Screens.print(list);
		// any mileage is answered, however large
		self.findViewById(R.id.i2).performClick();
		View keys = km.findViewById(R.id.KeyboardView);
		ShopTest.tap(keys, "清空");
		for (String key : "9999999999".split("")) ShopTest.tap(keys, key);
		km.findViewById(R.id.selfhelp_inkm_btn).performClick();
		// 9999999999 is above Integer.MAX_VALUE (2147483647), and the expected next mileage of
		// 10000005000 is larger still.
		assertTrue(Screens.waitFor(() -> Screens.texts(self).contains("当前里程9999999999KM，下次保养里程10000005000KM")));
	}

	@Test
	public void listChangesGoodsAndStationThroughTheirScreens() throws Exception {
		Screens.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		home.findViewById(R.id.home_dl_view).performClick();
		Activity list = Screens.next(home);
		TextView cost = (TextView) list.findViewById(R.id.shop_list_cost);
		assertTrue(Screens.waitFor(() -> "￥563.00".equals(cost.getText().toString())));
		ListView rows = (ListView) list.findViewById(R.id.shop_list);
		rows.performItemClick(null, 0, 0);
		assertTrue(Screens.waitFor(() -> Screens.windowTexts().contains("更换商品")));
		Screens.click("更换商品");
		Activity change = Screens.next(list);
		assertTrue(Screens.waitFor(() -> Screens.texts(change).contains("共2款适配您爱车的商品")));
		ListView goods = (ListView) change.findViewById(R.id.modify_goods_list);
		// Both goods rows are ticked before the button hands the choice back.
		for (int i = 0; i < 2; i++) goods.getChildAt(i).findViewById(R.id.selfhelp_modify_goods_item_checkview).performClick();
		change.findViewById(R.id.selfhelp_modify_button).performClick();
		shadowOf(list).callOnActivityResult(10100, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		// The new oil at 198 replaces the one priced 398 alone: 563 − 398 + 198 = 363.
		assertTrue(Screens.waitFor(() -> "￥363.00".equals(cost.getText().toString())));
		assertEquals("壳牌喜力 HX7 5W-40 半合成机油 4L", ((JSONObject) rows.getAdapter().getItem(0)).getString("goodsName"));
		// the changed row shows the new goods and opens its menu again
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("壳牌喜力 HX7 5W-40 半合成机油 4L", "￥198.00")));
		rows.performItemClick(null, 0, 0);
		assertTrue(Screens.waitFor(() -> Screens.windowTexts().contains("更换商品")));
		// The goods menu is dismissed so that windowWith finds only the station menu opened next.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		list.findViewById(R.id.shop_list_view_service_layout).performClick();
		assertTrue(Screens.waitFor(() -> windowWith("查看服务店详情") != null));
		ShopTest.tap(windowWith("查看服务店详情"), "选择其他服务店");
		Activity stations = Screens.next(list);
		// The pull-to-refresh widget wraps the ListView that holds the stations.
		ListView sl = ((com.welriza.android.common.widget.list.MyPullToRefreshListView) stations.findViewById(R.id.station_list_view)).getRefreshableView();
		assertTrue(Screens.waitFor(() -> sl.getAdapter().getCount() > 2));
		sl.performItemClick(null, ShopTest.itemAt(sl.getAdapter(), "LABELCN", "武昌汽车维修站"), 0);
		Activity detail = Screens.next(stations);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("武昌汽车维修站")));
		ShopTest.tap(detail.getWindow().getDecorView(), "选择");
		// The result goes back two steps, both with request code 12: detail to stations, then
		// stations to the list.
		shadowOf(stations).callOnActivityResult(12, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		shadowOf(list).callOnActivityResult(12, shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
		// The other station makes 363 become 343, and its address now shows on the list.
		assertTrue(Screens.waitFor(() -> "￥343.00".equals(cost.getText().toString())));
		assertTrue(Screens.texts(list).contains("武汉市武昌区中南路200号"));
	}

	/** The station menu repeats the station bar's words: the window that shows its own first entry. */
	static View windowWith(String text) {
		// Returns the first window holding a view with that text, or null when no window has one.
		for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) if (ShopTest.find(w, text) != null) return w;
		return null;
	}

	@Test
	public void singleItemsAfterChoosingACarArePricedAndOpenTheList() throws Exception {
		Screens.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		// the server's advert opens the car choice for HomeAct's request 333; its answer opens the single items
		ShopTest.tap(home.findViewById(R.id.home_advert_list), "单项保养");
		// The request code is read from the started intent, so the car choice's result goes back
		// with the code HomeAct used.
		int request = shadowOf(home).peekNextStartedActivityForResult().requestCode;
		CarSelectAct pick = Screens.next(home);
		ListView brands = CarsTest.list(pick, R.id.common_carbrand_list);
		brands.performItemClick(null, CarsTest.row(brands, "大众"), 0);
		ListView types = CarsTest.list(pick, R.id.car_type_view);
		for (int i = 0; i < types.getChildCount(); i++) {
			GridView g = (GridView) types.getChildAt(i).findViewById(R.id.car_type_content);
			// Every grid cell, in every type group, whose item contains 速腾 is clicked.
			for (int j = 0; j < g.getCount(); j++) if (String.valueOf(g.getItemAtPosition(j)).contains("速腾")) g.performItemClick(null, j, j);
		}
		ListView cars = CarsTest.list(pick, R.id.common_cartype_list);
		cars.performItemClick(null, CarsTest.row(cars, "1.4T 自动舒适型"), 0);
		assertTrue(Screens.waitFor(() -> pick.isFinishing()));
		shadowOf(home).callOnActivityResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Activity single = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(single).contains("更换空滤")));
		Screens.print(single);
		assertEquals("both groups listed at the left", 2, ((ListView) single.findViewById(R.id.shop_selfhelp_view_list)).getChildCount());
		// The bottom bar stays hidden until an item is chosen.
		assertTrue("no price or 确定 with nothing chosen", !single.findViewById(R.id.shop_selfhelp_view_bbar_btn).isShown());
		// The item list is reached through private fields via ShopTest.field.
		ListView items = (ListView) ShopTest.field(ShopTest.field(single, "selfHelpSingleView"), "itemView");
		TextView price = (TextView) single.findViewById(R.id.shop_selfhelp_view_bbar_label_price);
		items.performItemClick(null, 1, 0);
		assertTrue(Screens.waitFor(() -> "￥100.00".equals(price.getText().toString()))); // each tick asks anew: one answer at a time
		items.performItemClick(null, 2, 0);
		// The second tick raises the price from 100 to 115, and the message shows the price if the
		// wait fails.
		assertTrue(price.getText().toString(), Screens.waitFor(() -> "￥115.00".equals(price.getText().toString())));
		ShopTest.tap(single.getWindow().getDecorView(), "确定");
		Activity list = Screens.next(single);
		TextView top = (TextView) list.findViewById(R.id.shop_list_top_text);
		assertTrue(Screens.waitFor(() -> top.getText().toString().endsWith("推荐3个保养项目")));
	}

	@Test
	public void manualListsTheCarsMaintenancePointsAndHandsBackTheChosenMileage() {
		Screens.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		ShopTest.tap(home.findViewById(R.id.home_advert_list), "保养手册");
		Activity manual = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(manual).contains("15000KM")));
		Screens.print(manual);
		assertTrue(Screens.texts(manual).containsAll(Arrays.asList("大众 速腾 1.4T 自动舒适型：首保7500KM，之后每7500KM或6个月保养一次", "12个月", "更换机油、更换机油滤清器、更换空气滤清器")));
		// 按此保养 is searched inside the grandparent of the 15000KM text, which is that mileage's
		// row.
		ShopTest.tap((View) ShopTest.find(manual.getWindow().getDecorView(), "15000KM").getParent().getParent(), "按此保养");
		assertEquals(10201, shadowOf(manual).getResultCode());
		// The manual answers with result code 10201 and hands back the chosen mileage as the km
		// extra.
		assertEquals("15000", shadowOf(manual).getResultIntent().getStringExtra("km"));
	}
}
