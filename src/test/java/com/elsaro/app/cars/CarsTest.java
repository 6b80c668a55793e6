/*
 * Tests the car choice flows under Robolectric: the three-step brand, series and model picker, its
 * pinyin-sorted brand list with side bar and search, a home icon that needs a car first, the
 * user's car list with its default, delete and add menu, the licence-plate province prefix, and
 * the mileage pad. The static helpers wait for lists to show rows, find rows by text, read private
 * fields by reflection and tap views by their text. Other test classes call newUserPicksCar, list,
 * rows and row to reach a user who already has a car. Each test starts from a cleared car manager
 * and its own server state.
 */
package com.elsaro.app.cars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.ensurancerecord.activity.CarInfoAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineCarAct;
import com.elsaro.app.module.shop.view.ShopSelfHelpNavigate;
import com.elsaro.app.module.common.widget.win.MyPopupTitleWin;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.widget.list.SimpleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Choosing the car (brand, series, model) and its rules; my cars and their default; the licence prefix; the mileage pad. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

	/** The app keeps its managers in static fields that outlive a test; each test starts with no chosen car. */
	@Before
	public void noCarYet() throws Exception {
		// The field is read on MainApp itself, so the reset fails with NoSuchFieldException if the
		// name does not match a field declared there.
		Field f = MainApp.class.getDeclaredField("carMgr");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * Every user in these tests shares the same password, so only the mobile number varies between
	 * them.
	 */
	static HomeAct loginHome(String mobile) {
		Screens.login(mobile, "123456");
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		Screens.settle();
		return home;
	}

	/** Taps the car at the right of the home tab's action bar. */
	static void tapCar(HomeAct home) {
		((View) home.findViewById(R.id.homeactionview).findViewById(R.id.action_bar_img).getParent()).performClick();
	}

	/** A new user, logged in, who has just picked a car in CarSelectAct from the home tab's car bar; answers that home tab. */
	public static HomeAct newUserPicksCar(String mobile) throws Exception {
		// The user is created on the server before logging in, so the login has an account to
		// match.
		Screens.user(mobile, "123456");
		HomeAct home = loginHome(mobile);
		tapCar(home);
		CarSelectAct act = Screens.next(home);
		ListView brands = list(act, R.id.common_carbrand_list);
		// The row is found by its text, so the test does not depend on where the brand sorts; the
		// first series and the first model are then taken by position.
		brands.performItemClick(null, row(brands, "本田"), 0);
		((android.widget.GridView) list(act, R.id.car_type_view).getChildAt(0).findViewById(R.id.car_type_content)).performItemClick(null, 0, 0);
		list(act, R.id.common_cartype_list).performItemClick(null, 0, 0);
		assertTrue(Screens.waitFor(() -> act.isFinishing()));
		// Each call removes one started intent from the queue; draining it here leaves nothing
		// from this setup for the caller's later checks of started activities.
		while (shadowOf(act).getNextStartedActivity() != null) {
			// a first visit's home screen, which CarSelectAct opens as it closes
		}
		return home;
	}

	/** The list of a step, once its fragment is shown and has rows. */
	public static ListView list(android.app.Activity act, int id) throws Exception {
		return rows(() -> act.findViewById(id));
	}

	/**
	 * The view is looked up afresh on every poll, so a list that only appears once its fragment is
	 * shown is still found. It must exist, be shown and have at least one child view before it is
	 * returned.
	 */
	public static ListView rows(Callable<View> find) throws Exception {
		assertTrue(Screens.waitFor(() -> find.call() != null && find.call().isShown() && ((ListView) find.call()).getChildCount() > 0));
		return (ListView) find.call();
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field that is inherited from a
	 * superclass throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Matches by substring: a SimpleData row by its text, any other row by String.valueOf. The
	 * first match wins, and -1 means no row contains the text.
	 */
	public static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if ((o instanceof SimpleData ? ((SimpleData) o).getText() : String.valueOf(o)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void choosingBrandSeriesAndModelSavesTheUsersCar() throws Exception {
		HomeAct home = loginHome("13900000801");
		tapCar(home);
		CarSelectAct act = Screens.next(home);
		ListView brands = list(act, R.id.common_carbrand_list);
		Screens.print(act);
		int honda = row(brands, "本田");
		brands.performItemClick(null, honda, honda);
		ListView types = list(act, R.id.car_type_view);
		Screens.print(act);
		android.widget.GridView grid = (android.widget.GridView) types.getChildAt(0).findViewById(R.id.car_type_content);
		grid.performItemClick(null, 0, 0);
		ListView cars = list(act, R.id.common_cartype_list);
		Screens.print(act);
		cars.performItemClick(null, 0, 0);
		assertTrue(Screens.waitFor(() -> act.isFinishing()));
		// A new user's first and only car is stored with CAR_ID 3101 and marked as the default.
		JSONObject saved = Screens.server().user("13900000801").getJSONArray("CARS").getJSONObject(0);
		assertEquals(3101, saved.getIntValue("CAR_ID"));
		assertTrue(saved.getBooleanValue("DEFAULT"));

		// the home bar now has a car: it opens my cars, which lists the new one
		tapCar(home);
		MineCarAct mine = Screens.next(home);
		// MineCarAct keeps its list in a private field, so it is read by reflection and then
		// waited on until it has rows.
		rows(() -> (View) field(mine, "listView"));
		Screens.print(mine);
		assertTrue(Screens.texts(mine).containsAll(Arrays.asList("本田", "雅阁 1.5T 豪华版")));
	}

	/** The brand list sorts by the pinyin of the names, hot brands on top; the side bar jumps to a letter's first brand. */
	@Test
	public void brandsInPinyinOrderSideBarJumpsAndHotGridPicks() throws Exception {
		Screens.server();
		CarSelectAct act = Robolectric.buildActivity(CarSelectAct.class).setup().get();
		ListView brands = list(act, R.id.common_carbrand_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < brands.getCount(); i++) {
			names.add(((SimpleData) brands.getItemAtPosition(i)).getText());
		}
		// Position 0 is the hot-brand header. The rest are grouped by the first letter of their
		// pinyin, which is why 大众 at position 6 is the first D brand.
		assertEquals(Arrays.asList("热门品牌", "奥迪", "本田", "宝马", "别克", "奔驰", "大众", "丰田", "福特", "马自达", "起亚", "日产", "现代", "雪佛兰"), names);

		View side = act.findViewById(R.id.common_carbrand_list_sidebar);
		// E falls between 大众 (D) and 丰田 (F) with no brand of its own, so the list must not scroll.
		touch(side, 'E'); // no brand under E: the list stays
		Screens.settle();
		assertEquals(0, brands.getFirstVisiblePosition());
		touch(side, 'D');
		assertTrue(Screens.waitFor(() -> brands.getFirstVisiblePosition() == 6));

		// a hot brand in the top grid leads to its series
		brands.setSelection(0);
		assertTrue(Screens.waitFor(() -> brands.getFirstVisiblePosition() == 0));
		// The hot grid sits inside row 0 of the brand list, so that row has to be the first
		// visible child before it is read.
		android.widget.GridView hot = (android.widget.GridView) brands.getChildAt(0).findViewById(R.id.grid);
		hot.performItemClick(null, 1, 1);
		ListView types = list(act, R.id.car_type_view);
		Screens.print(act);
		assertTrue(Screens.texts(act).containsAll(Arrays.asList("一汽丰田", "卡罗拉")));
	}

	static void touch(View side, char letter) {
		// The side bar is taken as 27 equal slots, A to Z and then '#', and the touch goes to the
		// middle of a slot. For 'D', index 3 on a 540 px bar gives (3 + 0.5) × 540 / 27 = 70 px.
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * side.getHeight() / 27;
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
	}

	/** Search by model words: two characters or more ask the server, no hit leaves the list empty, a hit picked is the car. */
	@Test
	public void searchListsHitsShowsNothingWithoutAndPickingAHitChoosesIt() throws Exception {
		Screens.server();
		CarSelectAct act = Robolectric.buildActivity(CarSelectAct.class).setup().get();
		View search = search(act);
		EditText key = (EditText) search.findViewById(R.id.searchfield_text);
		ListView hits = (ListView) search.findViewById(R.id.common_cartype_list);
		key.setText("速腾");
		// Each new key is awaited by its hit count: 2 hits, then none, then exactly one, which is
		// the hit picked below.
		assertTrue(Screens.waitFor(() -> hits.getCount() == 2));
		key.setText("雅阁 2.0T");
		assertTrue(Screens.waitFor(() -> hits.getCount() == 0));
		key.setText("手动");
		assertTrue(Screens.waitFor(() -> hits.getCount() == 1));
		hits.performItemClick(null, 0, 0);
		assertTrue(Screens.waitFor(() -> act.isFinishing()));
		assertEquals("大众 速腾 1.2T 手动时尚型", MainApp.getCarMgr().getCarInfo().getCarName());
	}

	/** The car search of the brand step, opened. */
	static View search(CarSelectAct act) throws Exception {
		list(act, R.id.common_carbrand_list);
		act.findViewById(R.id.searchfield).performClick();
		// The search popup is held in the searchWin field of the search field's grandparent, and
		// it is read from there once the click has opened it.
		return ((MyPopupTitleWin) field(act.findViewById(R.id.searchfield).getParent().getParent(), "searchWin")).getContentView();
	}

	/** A home icon that needs a car asks for one first, then opens its screen with its parameters. */
	@Test
	public void homeIconNeedingACarAsksForOneThenOpens() throws Exception {
		Screens.server();
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		Screens.settle();
		assertTrue(tapText(home.getWindow().getDecorView(), "保养"));
		CarSelectAct act = Screens.next(home);
		View search = search(act);
		((EditText) search.findViewById(R.id.searchfield_text)).setText("手动");
		ListView hits = (ListView) search.findViewById(R.id.common_cartype_list);
		assertTrue(Screens.waitFor(() -> hits.getCount() == 1));
		hits.performItemClick(null, 0, 0);
		assertTrue(Screens.waitFor(() -> act.isFinishing()));
		Intent to = shadowOf(act).getNextStartedActivity();
		// Started intents are taken in order until the station-type list is reached, skipping any
		// screens that were started before it.
		while (to != null && !to.getComponent().getClassName().endsWith("StationTypeListAct")) {
			to = shadowOf(act).getNextStartedActivity();
		}
		assertEquals("55", to.getStringExtra("serviceItemId"));
	}

	/** My cars: the check mark follows the default the user sets, deleting a car leaves the other, the only car offers change and add. */
	@Test
	public void myCarsDefaultSwitchDeleteAndOnlyCarMenu() throws Exception {
		Screens.login("13900000802", "123456");
		HomeAct home = Screens.mineTab();
		assertTrue(tapText(home.getWindow().getDecorView(), "我的车型"));
		MineCarAct mine = Screens.next(home);
		ListView cars = rows(() -> (View) field(mine, "listView"));
		Screens.print(mine);
		// Row 0 starts as the default. Making row 1 the default must move the check mark, update
		// the server and change the app's current car.
		assertTrue(checked(cars, 0) && !checked(cars, 1));

		menu(cars, 1).findViewById(R.id.default_car_view).performClick();
		assertTrue(Screens.waitFor(() -> checked(cars, 1) && !checked(cars, 0)));
		assertTrue(Screens.server().user("13900000802").getJSONArray("CARS").getJSONObject(1).getBooleanValue("DEFAULT"));
		assertEquals("丰田 卡罗拉 1.2T CVT 精英版", MainApp.getCarMgr().getCarInfo().getCarName());

		menu(cars, 0).findViewById(R.id.delete_car_view).performClick();
		assertTrue(Screens.waitFor(() -> cars.getCount() == 1));
		assertEquals(1, Screens.server().user("13900000802").getJSONArray("CARS").size());
		// Once only one car is left, the menu's delete slot reads as add, and tapping it opens
		// CarSelectAct for a result.
		View only = menu(cars, 0);
		assertEquals("新增车型", ((TextView) only.findViewById(R.id.delete_car_text)).getText().toString());
		only.findViewById(R.id.delete_car_view).performClick();
		assertEquals(CarSelectAct.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** The licence prefix: the user's own provinces come first, a tapped province becomes the plate's prefix. */
	@Test
	public void licencePrefixOffersOwnProvinceAndFillsThePlate() throws Exception {
		loginHome("13900000803");
		CarInfoAct act = Robolectric.buildActivity(CarInfoAct.class).setup().get();
		TextView prefix = (TextView) act.findViewById(R.id.car_info_prefix);
		// Before any tap, the prefix shows this user's province, and the same province heads the
		// favourite grid.
		assertEquals("京", prefix.getText().toString());
		prefix.performClick();
		android.widget.GridView all = (android.widget.GridView) act.findViewById(R.id.common_car_lisence_prefix_grid);
		android.widget.GridView own = (android.widget.GridView) act.findViewById(R.id.common_car_lisence_prefix_favoritegrid);
		assertTrue(Screens.waitFor(() -> all.isShown() && all.getChildCount() > 0));
		Screens.print(act);
		assertEquals("京", own.getItemAtPosition(0));
		int hu = indexOf(all, "沪");
		// The tapped child view is passed along with its position, and picking a province closes
		// the grid.
		all.performItemClick(all.getChildAt(hu), hu, hu);
		assertEquals("沪", prefix.getText().toString());
		assertFalse(all.isShown());
	}

	static int indexOf(android.widget.AdapterView<?> v, Object item) {
		for (int i = 0; i < v.getCount(); i++) {
			if (item.equals(v.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The mileage pad of the self-help header: digits, delete and clear edit the field; an empty mileage starts no detection. */
	@Test
	public void mileagePadEditsAndEmptyStartsNothing() throws Exception {
		android.app.Activity act = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ShopSelfHelpNavigate navigate = new ShopSelfHelpNavigate(act);
		act.setContentView(navigate);
		List<Object> km = new ArrayList<Object>();
		navigate.setKmCallback(objects -> km.add(objects[0]));
		navigate.findViewById(R.id.i2).performClick();
		View pad = (View) field(navigate, "dlg");
		// Typing 1 and 2 and then clearing leaves the field empty, so starting the detection must
		// not call the callback.
		for (String k : new String[] { "1", "2", "清空", "开始检测" }) {
			assertTrue(tapText(pad, k));
		}
		assertTrue(km.isEmpty());
		navigate.findViewById(R.id.i2).performClick();
		// 1, 5, delete, 8, 0, 0, 0 leaves 1 8 0 0 0, which is 18000.
		for (String k : new String[] { "1", "5", "删除", "8", "0", "0", "0" }) {
			tapText(pad, k);
		}
		assertEquals("18000", ((EditText) pad.findViewById(R.id.selfhelp_inkm_edit)).getText().toString());
		tapText(pad, "开始检测");
		assertEquals(Arrays.asList("18000"), km);
	}

	static boolean checked(ListView cars, int row) {
		return cars.getChildAt(row).findViewById(R.id.mine_car_list_item_checked).getVisibility() == View.VISIBLE;
	}

	/** Taps a car row and gives the menu it opens. */
	static View menu(ListView cars, int row) throws Exception {
		// The row's child view is passed with the click, and the menu it opens is read from the
		// list's private req field.
		cars.performItemClick(cars.getChildAt(row), row, row);
		return ((DialogReq) field(cars, "req")).getShowView();
	}

	/** Clicks the nearest clickable holder (or its clickable child) of a shown text. */
	static boolean tapText(View v, String text) {
		// Starting at the matching text, each ancestor is tried in turn: first the ancestor itself
		// (i = -1), then its direct children, and the first one with a click listener is clicked.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				for (int i = -1; i < (p instanceof ViewGroup ? ((ViewGroup) p).getChildCount() : 0); i++) {
					View c = i < 0 ? p : ((ViewGroup) p).getChildAt(i);
					if (c.hasOnClickListeners()) {
						return c.performClick();
					}
				}
			}
		}
		// Only visible groups are searched, so text inside a hidden branch is never tapped; false
		// means no tappable match was found.
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tapText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
