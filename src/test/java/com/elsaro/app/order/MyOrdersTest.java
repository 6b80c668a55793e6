package com.elsaro.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineOrderAct;
import com.elsaro.app.module.mine.activity.MineOrderDetailAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: my orders by type from the Mine tab, their detail, receiving and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	static MineOrderAct open(int navId) {
		HomeAct home = Mine.mineTab();
		home.findViewById(navId).performClick();
		MineOrderAct list = Screens.next(home);
		Screens.settle();
		return list;
	}

	@Test
	public void shippedOrderIsShownInDetailAndReceived() {
		Mine.login("13900001601");
		String id = Mine.order("13900001601");
		Mine.S.markPaid(id);
		Mine.S.advance(id);
		MineOrderAct list = open(R.id.mine_home_toreceive);
		Screens.print(list);
		assertTrue(Screens.texts(list).containsAll(java.util.Arrays.asList(Mine.S.getOrder(id).getString("ORDER_SN"), "待收货", "￥326.00")));

		((android.view.View) list.findViewById(R.id.order_layout).getParent()).performClick();
		MineOrderDetailAct detail = Screens.next(list);
		Screens.settle();
		Screens.print(detail);
		assertTrue(Screens.texts(detail).contains("周七"));

		list.findViewById(R.id.mine_order_list_item_receipt).performClick();
		Mine.dialogClick("确认");
		assertTrue(Screens.waitFor(() -> Mine.S.getOrder(id).getIntValue("STATUS") == 3));
	}

	@Test
	public void cancelledOrderLeavesTheToPayList() {
		Mine.login("13900001602");
		String id = Mine.order("13900001602");
		MineOrderAct list = open(R.id.mine_home_topay);
		String sn = Mine.S.getOrder(id).getString("ORDER_SN");
		assertTrue(Screens.texts(list).contains(sn));
		list.findViewById(R.id.mine_order_list_item_cancel).performClick();
		Mine.dialogClick(list.getString(R.string.button_ok));
		assertTrue(Screens.waitFor(() -> Mine.S.getOrder(id).getIntValue("STATUS") == 5));
		assertTrue(Screens.waitFor(() -> !Screens.texts(list).contains(sn)));
		Screens.print(list);
	}
}
