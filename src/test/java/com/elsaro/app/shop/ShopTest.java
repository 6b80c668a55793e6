/*
 * Drives the shop screens under Robolectric. A home activity is built and settled, and taps or
 * item clicks hand over to the next activity through Screens.next. Assertions then read adapters
 * and visible texts once Screens.waitFor has seen the expected state. The static helpers find
 * views by their text, tap the nearest clickable ancestor, locate an adapter row by a JSON field,
 * and read the goods grid of a ShopAct; tap and find are public and ServicesTest reuses tap.
 * shopFromHome is the shared entry for the paging and sorting tests, and it returns only after a
 * first page of ten goods has arrived.
 */
package com.elsaro.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.shop.activity.ShopAct;
import com.elsaro.app.module.shop.view.GoodsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The shop from the home tab, goods detail and params, paging, sorting, brand filter, an empty category. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Builds HomeAct through its whole lifecycle with setup, then settles so that work started on
	 * creation has run before callers look up its views.
	 */
	static HomeAct home() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		Screens.settle();
		return home;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a private field inherited from
		// a superclass would throw NoSuchFieldException here.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Taps what shows the text: the nearest ancestor with a click listener. */
	public static void tap(View root, String text) {
		// The text view itself counts if it has a listener; otherwise the climb goes parent by
		// parent, so a label inside a clickable row fires that row's listener.
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	public static View find(View v, String text) {
		// Depth-first in child order: the first TextView whose text equals the string exactly
		// wins, and null comes back when nothing under v matches.
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static int itemAt(ListAdapter a, String key, String value) {
		// Returns the first position whose item is a JSONObject with that field equal to value;
		// non-JSON items are skipped, and a missing row fails the test with the value as its
		// message.
		for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) instanceof JSONObject && value.equals(((JSONObject) a.getItem(i)).getString(key))) return i;
		throw new AssertionError(value);
	}

	static GridView grid(Activity shop) {
		// The shop list is a pull-to-refresh wrapper; the GridView inside it owns the adapter that
		// the tests count and read.
		return ((GoodsListView) shop.findViewById(R.id.shop_list)).getRefreshableView();
	}

	static String row(Activity shop, int i) {
		// Reads the label from the adapter's data rather than from a rendered cell, so rows that
		// are not laid out can still be checked.
		return ((JSONObject) grid(shop).getAdapter().getItem(i)).getString("LABEL_CN");
	}

	/** Opens the shop from the home tab's 商城 icon and waits for the first page. */
	static ShopAct shopFromHome() {
		HomeAct home = home();
		ViewGroup icons = (ViewGroup) home.findViewById(R.id.home_icon_grid);
		// Clicks the image of the fifth cell (index 4) of the home icon grid, which is the shop
		// entry here.
		icons.getChildAt(4).findViewById(R.id.menu_item_img).performClick();
		ShopAct shop = Screens.next(home);
		// The first page is expected to hold exactly ten goods; the paging test builds on this
		// count.
		assertTrue(Screens.waitFor(() -> grid(shop).getAdapter().getCount() == 10));
		return shop;
	}

	@Test
	public void hotGoodsOnHomeOpenTheirDetailAndParams() {
		Screens.login("13800000000", "123456");
		HomeAct home = home();
		ListAdapter hot = ((ListView) home.findViewById(R.id.home_hotgoods_list)).getAdapter();
		assertTrue(Screens.waitFor(() -> hot.getCount() == 3));
		assertTrue(Screens.texts(home).containsAll(Arrays.asList("热门商品", "美孚1号 5W-30 全合成机油 4L", "博世前刹车片")));
		((ListView) home.findViewById(R.id.home_hotgoods_list)).performItemClick(null, itemAt(hot, "LABEL_CN", "美孚1号 5W-30 全合成机油 4L"), 0);
		Activity detail = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("美孚1号 5W-30 全合成机油 4L")));
		Screens.print(detail);
		assertTrue(Screens.texts(detail).containsAll(Arrays.asList("398", "320人已购买", "支持调整", "大众 速腾 1.4T 自动舒适型", "满300减20")));
		detail.findViewById(R.id.shop_goods_detail_params).performClick();
		Activity params = Screens.next(detail);
		Screens.print(params);
		assertTrue(Screens.texts(params).containsAll(Arrays.asList("商品参数", "粘度", "5W-30", "容量", "4L")));
	}

	@Test
	public void packageFromHomeAdvertListsFittingPackagesAndShowsDetail() {
		Screens.login("13800000000", "123456");
		HomeAct home = home();
		home.findViewById(R.id.home_adver_two_r).performClick();
		Activity advert = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(advert).contains("小保养套餐")));
		Screens.print(advert);
		// The 大保养套餐 entry's container must not be clickable, while 小保养套餐 is tapped next and must
		// start an activity.
		assertFalse(((View) find(advert.getWindow().getDecorView(), "大保养套餐").getParent()).isClickable());
		tap(advert.getWindow().getDecorView(), "小保养套餐");
		// peekNextStartedActivity leaves the queued start in place, so Screens.next can still take
		// it afterwards.
		assertTrue(Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(advert).peekNextStartedActivity() != null));
		Activity packages = Screens.next(advert);
		assertTrue(Screens.waitFor(() -> Screens.texts(packages).contains("小保养套餐（半合成）")));
		Screens.print(packages);
		ListView pl = ((com.welriza.android.common.widget.list.MyPullToRefreshListView) packages.findViewById(R.id.package_list)).getRefreshableView();
		pl.performItemClick(null, itemAt(pl.getAdapter(), "GOODS_NAME", "小保养套餐（全合成）"), 0);
		Activity detail = Screens.next(packages);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("已售：88 份 还剩下 20 份")));
		Screens.print(detail);
		assertTrue(Screens.texts(detail).containsAll(Arrays.asList("小保养套餐（全合成）", "￥399.00", "￥560.00")));
		ViewGroup more = (ViewGroup) detail.findViewById(R.id.shop_goods_detail_more_list);
		// The more list is filled separately from the detail texts, so its single child is waited
		// for on its own.
		assertTrue(Screens.waitFor(() -> more.getChildCount() == 1));
		// with no location fix known, its fitting stations still open and list
		detail.findViewById(R.id.shop_package_detail_station).performClick();
		Activity stations = Screens.next(detail);
		assertTrue(Screens.waitFor(() -> Screens.texts(stations).contains("福田汽车服务中心")));
	}

	@Test
	public void pullUpAppendsTheNextPageAndStopsAtTheEnd() {
		ShopAct shop = shopFromHome();
		GoodsListView list = (GoodsListView) shop.findViewById(R.id.shop_list);
		String first = row(shop, 0);
		// The count rising from 10 to 11 while row 0 keeps its label shows that the next page was
		// appended rather than replacing the list.
		list.loadMore();
		assertTrue(Screens.waitFor(() -> grid(shop).getAdapter().getCount() == 11));
		assertEquals(first, row(shop, 0));
		list.loadMore();
		// A second loadMore at the end changes nothing, so the test settles and checks that the
		// count stays 11 instead of waiting for a change.
		Screens.settle();
		assertEquals(11, grid(shop).getAdapter().getCount());
	}

	@Test
	public void priceSortFlipsAndBrandFilterNarrowsTheList() throws Exception {
		ShopAct shop = shopFromHome();
		ViewGroup bar = (ViewGroup) shop.findViewById(R.id.shop_list_topbar);
		// Child 1 of the top bar is the price sort: the first click puts 美孚1号 on top, and the
		// second click reverses the order so 遮阳挡 leads.
		bar.getChildAt(1).performClick();
		assertTrue(Screens.waitFor(() -> row(shop, 0).startsWith("美孚1号")));
		bar.getChildAt(1).performClick();
		assertTrue(Screens.waitFor(() -> row(shop, 0).equals("遮阳挡")));

		((View) field(shop, "rightView")).performClick();
		Object filter = field(shop, "contentView");
		ViewGroup brands = (ViewGroup) ((View) filter).findViewById(R.id.brandlist);
		ListAdapter a = ((android.widget.ListView) brands).getAdapter();
		// Six entries are expected, with 全部 at position 0 ahead of the brands.
		assertTrue(Screens.waitFor(() -> a.getCount() == 6));
		assertEquals("全部", ((JSONObject) a.getItem(0)).getString("BRAND_NAME"));
		int shell = itemAt(a, "BRAND_NAME", "壳牌");
		// A ListView child index equals the adapter position only while row 0 is the first visible
		// row, which holds for this short list.
		brands.getChildAt(shell).performClick();
		assertTrue(Screens.waitFor(() -> grid(shop).getAdapter().getCount() == 1));
		assertEquals("壳牌喜力 HX7 5W-40 半合成机油 4L", row(shop, 0));
		// reopened, the filter ticks the brand, and tapping it again clears it
		((View) field(shop, "rightView")).performClick();
		assertTrue(Screens.waitFor(() -> brands.getChildAt(shell).findViewById(R.id.shop_filter_brand_list_item_check).getVisibility() == View.VISIBLE));
		brands.getChildAt(shell).performClick();
		assertTrue(Screens.waitFor(() -> grid(shop).getAdapter().getCount() == 10));
	}

	@Test
	public void categoryWithoutGoodsShowsTheEmptyHint() {
		Screens.server();
		// Launches ShopAct directly with a one-element category list and a title, skipping the
		// home screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopAct.class);
		intent.putStringArrayListExtra("cat_name", new ArrayList<String>(Arrays.asList("8")));
		intent.putExtra("Cat_Name", "轮胎");
		ShopAct shop = Screens.launch(intent);
		View hint = shop.findViewById(R.id.no_able_txt);
		assertTrue(Screens.waitFor(() -> hint.getVisibility() == View.VISIBLE));
		// The empty hint becomes visible while the grid stays at zero rows, and none of the other
		// categories' goods appear.
		assertEquals(0, grid(shop).getAdapter().getCount());
		assertFalse(Screens.texts(shop).contains("美孚1号 5W-30 全合成机油 4L"));
		Screens.print(shop);
	}
}
