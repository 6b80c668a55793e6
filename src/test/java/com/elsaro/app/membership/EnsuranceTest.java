/*
 * Drives the car insurance screens with Robolectric against the test server that Screens provides.
 * The home grid's record entry opens the car info form, and its query opens a result screen. The
 * home advert leads to item selection and then its quotation. carInfoFromHome and queried chain
 * together, so a test first logs in or creates a user, then opens the form, then queries it.
 * chosen reads the item list that the select screen passes on in its "bxitems" extra, so the item
 * rules can be checked without opening the quotation screen.
 */
package com.elsaro.app.membership;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.cars.CarsTest;
import com.elsaro.app.module.ensurancebuy.activity.EnsuranceBuyItemSelectAct;
import com.elsaro.app.module.ensurancerecord.activity.EnsuranceRecordResultAct;
import com.elsaro.app.module.home.activity.HomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The insurance record (查出险) from the home menu, and the insurance items and their quotation from the home advert. */
@RunWith(RobolectricTestRunner.class)
public class EnsuranceTest {

	/** The 查出险 entry of the home menu grid, tapped; answers the car info screen it opens. */
	static Activity carInfoFromHome() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		// Waits for the grid's labels, because the child at index 3 is only there once the menu
		// has been shown.
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("查出险")));
		((ViewGroup) home.findViewById(R.id.home_icon_grid)).getChildAt(3).findViewById(R.id.menu_item_img).performClick();
		return Screens.next(home);
	}

	/**
	 * Taps query and waits for either outcome: a started screen, or a toast beyond the count taken
	 * before the tap. Counting first means a toast from an earlier step cannot end the wait. When
	 * only a toast came, the returned screen is null, which the refusal test asserts.
	 */
	static Activity queried(Activity car) {
		int toasts = ShadowToast.shownToastCount();
		car.findViewById(R.id.car_info_query).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(car).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts));
		return Screens.next(car);
	}

	@Test
	public void claimRecordFromHomeMenu() throws Exception {
		Screens.server();
		Screens.login("13800000000", "123456");
		Activity result = queried(carInfoFromHome());
		assertTrue(result instanceof EnsuranceRecordResultAct);
		// the claim list and the summary come from two requests
		assertTrue(Screens.waitFor(() -> Screens.texts(result).containsAll(Arrays.asList("已结案", "2025-06-30", "1次 共1200.00元", "2023-03-12", "￥1200", "车辆损失险"))));
		Screens.print(result);
	}

	@Test
	public void badLicenceIsRefusedAndACleanCarHasNoRecord() throws Exception {
		CarsTest.newUserPicksCar("13900002001");
		Activity car = carInfoFromHome();
		((TextView) car.findViewById(R.id.car_info_prefix)).setText("粤");
		((EditText) car.findViewById(R.id.car_info_lisence)).setText("B1");
		((EditText) car.findViewById(R.id.car_info_frame_no)).setText("LSV7654321");
		((EditText) car.findViewById(R.id.car_info_engine_no)).setText("E7654");
		// "B1" fails the licence format check, so no screen opens and queried gives null.
		assertNull(queried(car));
		assertEquals("车牌号格式不正确", ShadowToast.getTextOfLatestToast());

		((EditText) car.findViewById(R.id.car_info_lisence)).setText("b54321");
		Activity result = queried(car);
		// With the prefix "粤" and the number "b54321", the server stores "粤B54321" on the user's
		// first car: the prefix is joined to the number in upper case.
		assertEquals("粤B54321", Screens.server().user("13900002001").getJSONArray("CARS").getJSONObject(0).getString("CAR_LISENCE"));
		assertTrue(Screens.waitFor(() -> Screens.texts(result).contains("无历史保单")));
		assertTrue(Screens.texts(result).contains("您是安全行车小标兵，没有任何保险理赔记录"));
	}

	static Activity itemSelect() {
		// Opens the select screen directly with car id "501", skipping the home advert, for tests
		// that only read the chosen items.
		return Screens.launch(new Intent(RuntimeEnvironment.getApplication(), EnsuranceBuyItemSelectAct.class).putExtra("mycarsId", "501"));
	}

	@Test
	public void quotationForTheChosenItems() throws Exception {
		Screens.server();
		Screens.login("13800000000", "123456");
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("车险")));
		com.elsaro.app.shop.ShopTest.tap(home.findViewById(R.id.home_advert_list), "车险"); // the server's advert names the screen
		Activity sel = Screens.next(home);
		assertTrue(sel instanceof EnsuranceBuyItemSelectAct);
		// The default selection goes to the quotation unchanged.
		sel.findViewById(R.id.ensurance_buy_next_btn).performClick();
		Activity quote = Screens.next(sel);
		assertTrue(Screens.waitFor(() -> Screens.texts(quote).contains("平安保险")));
		Screens.print(quote);
		// 交强险 950, 三者 900 at 50万 with 不计免赔, 车损 2100 with 不计免赔; 平安 takes 8折 off the commercial part
		assertTrue(Screens.waitFor(() -> Screens.texts(quote).containsAll(Arrays.asList("8.0折", "￥4124.00", "2张 交强险1张 商业险1张"))));
	}

	/** The items the select screen hands on to the quotation, by code. */
	static Map<String, JSONObject> chosen(Activity sel) {
		// Each call takes the started intent off the queue with getNextStartedActivity, so a later
		// call after more taps reads a fresh list. If an item code occurs twice, the map keeps the
		// last object.
		sel.findViewById(R.id.ensurance_buy_next_btn).performClick();
		Map<String, JSONObject> m = new HashMap<>();
		for (Object o : JSON.parseArray(shadowOf(sel).getNextStartedActivity().getStringExtra("bxitems")))
			m.put(((JSONObject) o).getString("BXItemCode"), (JSONObject) o);
		return m;
	}

	@Test
	public void attachedItemsFollowCarDamage() {
		Activity sel = itemSelect();
		// This first click takes car damage out of the selection before the items attached to it
		// are picked.
		sel.findViewById(R.id.ensurance_buy_selicon_bxitem_car_damage).performClick();
		sel.findViewById(R.id.ensurance_buy_selicon_bxitem_glass).performClick();
		sel.findViewById(R.id.ensurance_buy_selicon_bxitem_paint_damage).performClick();
		// Turns off third party's 不计免赔, which gives NoDuty 0 below, while its MaxRepay stays at
		// 50.
		sel.findViewById(R.id.ensurance_buy_nodutyicon_third_party).performClick();
		((Spinner) sel.findViewById(R.id.ensurance_buy_maxrepaysel_glass)).setSelection(1);
		Map<String, JSONObject> m = chosen(sel);
		// an attached item brings car damage back, with 不计免赔; the glass spinner picks the code; 5000 元 is 0.5 万
		assertEquals(1, m.get("car_damage").getIntValue("NoDuty"));
		assertTrue(m.containsKey("glass_broken_import"));
		assertEquals(0.5, m.get("paint_damage").getDoubleValue("MaxRepay"), 0.001);
		assertEquals(0, m.get("third_party").getIntValue("NoDuty"));
		assertEquals(50, m.get("third_party").getIntValue("MaxRepay"));

		// dropping car damage drops every item attached to it
		sel.findViewById(R.id.ensurance_buy_selicon_bxitem_car_damage).performClick();
		// Only the two items not tied to car damage are left: forceen_tax and third_party.
		assertEquals(Set.of("forceen_tax", "third_party"), chosen(sel).keySet());
	}
}
