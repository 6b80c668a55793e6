package com.elsaro.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.common.activity.LoginAct;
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

/** Job 11: the shop from the home tab, goods detail and params, paging, sorting, brand filter, an empty category. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/** Logs in through the app's own LoginAct; the demo user has a car. */
	static void login(String mobile, String pwd) {
		Screens.server();
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.field_login_user)).setText(mobile);
		((EditText) login.findViewById(R.id.filed_login_password)).setText(pwd);
		login.findViewById(R.id.btn_login_login).performClick();
		assertTrue(Screens.waitFor(() -> login.isFinishing()));
	}

	static HomeAct home() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		Screens.settle();
		return home;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static GridView grid(Activity shop) {
		return ((GoodsListView) shop.findViewById(R.id.shop_list)).getRefreshableView();
	}

	static String row(Activity shop, int i) {
		return ((JSONObject) grid(shop).getAdapter().getItem(i)).getString("LABEL_CN");
	}

	/** Opens the shop from the home tab's 商城 icon and waits for the first page. */
	static ShopAct shopFromHome() {
		HomeAct home = home();
		ViewGroup icons = (ViewGroup) home.findViewById(R.id.home_icon_grid);
		icons.getChildAt(4).findViewById(R.id.menu_item_img).performClick();
		ShopAct shop = Screens.next(home);
		assertTrue(Screens.waitFor(() -> grid(shop).getAdapter().getCount() == 10));
		return shop;
	}

	@Test
	public void shopFromHomeShowsGoodsDetailAndParams() {
		login("13800000000", "123456");
		ShopAct shop = shopFromHome();
		Screens.print(shop);
		int i = 0;
		while (!row(shop, i).startsWith("美孚1号")) i++;
		grid(shop).performItemClick(null, i, i);
		Activity detail = Screens.next(shop);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("美孚1号 5W-30 全合成机油 4L")));
		Screens.print(detail);
		assertTrue(Screens.texts(detail).containsAll(Arrays.asList("398", "320人已购买", "支持调整", "大众 速腾 1.4T 自动舒适型", "满300减20")));
		detail.findViewById(R.id.shop_goods_detail_params).performClick();
		Activity params = Screens.next(detail);
		Screens.print(params);
		assertTrue(Screens.texts(params).containsAll(Arrays.asList("商品参数", "粘度", "5W-30", "容量", "4L")));
	}

	@Test
	public void pullUpAppendsTheNextPageAndStopsAtTheEnd() {
		ShopAct shop = shopFromHome();
		GoodsListView list = (GoodsListView) shop.findViewById(R.id.shop_list);
		String first = row(shop, 0);
		list.loadMore();
		assertTrue(Screens.waitFor(() -> grid(shop).getAdapter().getCount() == 11));
		assertEquals(first, row(shop, 0));
		list.loadMore();
		Screens.settle();
		assertEquals(11, grid(shop).getAdapter().getCount());
	}

	@Test
	public void priceSortFlipsAndBrandFilterNarrowsTheList() throws Exception {
		ShopAct shop = shopFromHome();
		ViewGroup bar = (ViewGroup) shop.findViewById(R.id.shop_list_topbar);
		bar.getChildAt(1).performClick();
		assertTrue(Screens.waitFor(() -> row(shop, 0).startsWith("美孚1号")));
		bar.getChildAt(1).performClick();
		assertTrue(Screens.waitFor(() -> row(shop, 0).equals("遮阳挡")));

		((View) field(shop, "rightView")).performClick();
		Object filter = field(shop, "contentView");
		ViewGroup brands = (ViewGroup) ((View) filter).findViewById(R.id.brandlist);
		ListAdapter a = ((android.widget.ListView) brands).getAdapter();
		assertTrue(Screens.waitFor(() -> a.getCount() == 6));
		assertEquals("全部", ((JSONObject) a.getItem(0)).getString("BRAND_NAME"));
		int shell = 0;
		while (!"壳牌".equals(((JSONObject) a.getItem(shell)).getString("BRAND_NAME"))) shell++;
		a.getView(shell, null, brands).performClick();
		assertTrue(Screens.waitFor(() -> grid(shop).getAdapter().getCount() == 1));
		assertEquals("壳牌喜力 HX7 5W-40 半合成机油 4L", row(shop, 0));
		a.getView(0, null, brands).performClick();
		assertTrue(Screens.waitFor(() -> grid(shop).getAdapter().getCount() == 10));
	}

	@Test
	public void categoryWithoutGoodsShowsTheEmptyHint() {
		Screens.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopAct.class);
		intent.putStringArrayListExtra("cat_name", new ArrayList<String>(Arrays.asList("8")));
		intent.putExtra("Cat_Name", "轮胎");
		ShopAct shop = Screens.launch(intent);
		View hint = shop.findViewById(R.id.no_able_txt);
		assertTrue(Screens.waitFor(() -> hint.getVisibility() == View.VISIBLE));
		assertEquals(0, grid(shop).getAdapter().getCount());
		assertFalse(Screens.texts(shop).contains("美孚1号 5W-30 全合成机油 4L"));
		Screens.print(shop);
	}
}
