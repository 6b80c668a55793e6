package com.elsaro.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 12: self-help maintenance from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class SelfHelpTest {

	@Test
	public void recommendListsItemsForTheCarAndRepricesAndOrdersTheSelection() {
		ShopTest.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		home.findViewById(R.id.home_dl_view).performClick();
		Activity list = Screens.next(home);
		TextView cost = (TextView) list.findViewById(R.id.shop_list_cost);
		assertTrue(Screens.waitFor(() -> "￥563.00".equals(cost.getText().toString())));
		Screens.settle();
		Screens.print(list);
		assertTrue(Screens.texts(list).containsAll(Arrays.asList("更换机油", "美孚1号 5W-30 全合成机油 4L", "曼牌机油滤清器", "福田汽车服务中心", "1项", "￥120.00", "共2件商品")));

		// unticking the filter leaves the oil and its labour: the server prices the new selection
		ListView rows = (ListView) list.findViewById(R.id.shop_list);
		((CheckBox) rows.getChildAt(1).findViewById(R.id.shop_list_view_item_check)).performClick();
		assertTrue(Screens.waitFor(() -> "￥518.00".equals(cost.getText().toString())));
		assertTrue(Screens.texts(list).contains("共1件商品"));

		list.findViewById(R.id.shop_list_button).performClick();
		assertTrue(Screens.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
		String data = shadowOf(list).getNextStartedActivity().getStringExtra("data");
		JSONObject order = Screens.server().getOrder(JSONObject.parseObject(data).get("orderId"));
		assertEquals(1, order.getJSONArray("GOODSLIST").size());
		assertEquals(101, order.getJSONArray("GOODSLIST").getJSONObject(0).getIntValue("GOODS_ID"));
		assertEquals(1, order.getIntValue("SERVICE_ID"));
	}

	@Test
	public void mileageCheckListsDueItemsAndTakesThemToTheList() throws Exception {
		ShopTest.login("13800000000", "123456");
		HomeAct home = ShopTest.home();
		ShopTest.tap(home.findViewById(R.id.home_advert_list), "上门保养");
		Activity self = Screens.next(home);
		self.findViewById(R.id.i2).performClick();
		android.view.View km = (android.view.View) ShopTest.field(ShopTest.field(self, "navigate"), "dlg");
		for (String key : "150008删除".split("(?<=\\d)")) ShopTest.tap(km, key);
		assertEquals("15000", ((TextView) km.findViewById(R.id.selfhelp_inkm_edit)).getText().toString());
		km.findViewById(R.id.selfhelp_inkm_btn).performClick();
		assertTrue(Screens.waitFor(() -> Screens.texts(self).contains("当前里程15000KM，下次保养里程15000KM")));
		Screens.print(self);
		assertTrue(Screens.texts(self).containsAll(Arrays.asList("更换机油", "更换机油滤清器", "更换空气滤清器")));
		assertTrue(!Screens.texts(self).contains("更换刹车片"));
		self.findViewById(R.id.give_items_layout).performClick();
		Activity give = Screens.next(self);
		assertTrue(Screens.waitFor(() -> Screens.texts(give).containsAll(Arrays.asList("灯光检查", "涡轮增压器检查"))));
		self.findViewById(R.id.selfhelp_list_button).performClick();
		Activity list = Screens.next(self);
		TextView top = (TextView) list.findViewById(R.id.shop_list_top_text);
		assertTrue(Screens.waitFor(() -> top.getText().toString().endsWith("推荐3个保养项目")));
		Screens.print(list);
	}
}
