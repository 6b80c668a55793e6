package com.elsaro.app.shop;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.shop.activity.SelfHelpManualAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfHelpExploreTest {
	public void single() {
		ShopTest.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		shadowOf(home).callOnActivityResult(333, 20000, null);
		Activity s = Screens.next(home);
		System.out.println("NEXT " + s);
		Screens.settle();
		Screens.print(s);
	}
	public void manual() {
		ShopTest.login("13800000000", "123456");
		Activity m = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), SelfHelpManualAct.class));
		Screens.settle();
		Screens.print(m);
	}
	@Test public void allItemsModifyStation() throws Exception {
		ShopTest.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		ShopTest.tap(home.findViewById(R.id.home_advert_list), "上门保养");
		Activity self = Screens.next(home);
		self.findViewById(R.id.i2).performClick();
		android.view.View km = (android.view.View) ShopTest.field(ShopTest.field(self, "navigate"), "dlg");
		((TextView) km.findViewById(R.id.selfhelp_inkm_edit)).setText("15000");
		km.findViewById(R.id.selfhelp_inkm_btn).performClick();
		Screens.settle();
		ShopTest.tap(self.getWindow().getDecorView(), "查看全部保养项目");
		Activity all = Screens.next(self);
		System.out.println("ALL " + all);
		Screens.settle();
		if (all != null) Screens.print(all);
		self.findViewById(R.id.selfhelp_list_button).performClick();
		Activity list = Screens.next(self);
		Screens.settle();
		Screens.print(list);
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.shop_list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Screens.settle();
		System.out.println("WIN " + Screens.windowTexts());
		Screens.click("更换商品");
		Activity mod = Screens.next(list);
		System.out.println("MOD " + mod);
		Screens.settle();
		Screens.print(mod);
		android.widget.ListView ml = (android.widget.ListView) mod.findViewById(R.id.modify_goods_list);
		for (int i = 0; i < ml.getChildCount(); i++) ((android.widget.CompoundButton) ml.getChildAt(i).findViewById(R.id.selfhelp_modify_goods_item_checkview)).performClick();
		mod.findViewById(R.id.selfhelp_modify_button).performClick();
		System.out.println("MODRES " + shadowOf(mod).getResultCode() + " " + shadowOf(mod).getResultIntent().getExtras());
		shadowOf(list).callOnActivityResult(10100, shadowOf(mod).getResultCode(), shadowOf(mod).getResultIntent());
		Screens.settle();
		Screens.print(list);
		list.findViewById(R.id.shop_list_view_service_layout).performClick();
		Screens.settle();
		System.out.println("WIN2 " + Screens.windowTexts());
		java.util.List<android.view.View> ws = android.view.WindowManagerGlobal.getInstance().getWindowViews();
		ShopTest.tap(ws.get(ws.size() - 1), "选择其他服务店");
		Activity st = Screens.next(list);
		System.out.println("ST " + st);
		Screens.settle();
		Screens.print(st);
		android.widget.ListView sl = ((com.welriza.android.common.widget.list.MyPullToRefreshListView) st.findViewById(R.id.station_list_view)).getRefreshableView();
		for (int i = 0; i < sl.getAdapter().getCount(); i++) System.out.println("ROW " + i + " " + sl.getAdapter().getItem(i));
		int pos = ShopTest.itemAt(sl.getAdapter(), "LABELCN", "武昌汽车维修站");
		sl.performItemClick(null, pos, 0);
		Activity det = Screens.next(st);
		assertTrue(Screens.waitFor(() -> Screens.texts(det).contains("武昌汽车维修站")));
		Screens.settle();
		Screens.print(det);
		ShopTest.tap(det.getWindow().getDecorView(), "选择");
		System.out.println("DETRES " + shadowOf(det).getResultCode() + " " + shadowOf(det).getResultIntent());
		shadowOf(st).callOnActivityResult(12, shadowOf(det).getResultCode(), shadowOf(det).getResultIntent());
		shadowOf(list).callOnActivityResult(12, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
		Screens.settle();
		Screens.print(list);
		System.out.println("WIN3 " + Screens.windowTexts());
	}
}
