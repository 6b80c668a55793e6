package com.elsaro.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.mine.activity.MineOrderAct;
import com.elsaro.app.module.shop.activity.PayAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 15: paying an unpaid order from my orders; the Alipay stand-in answers unpaid and the app says so. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Test
	public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() {
		Mine.login("13900001501");
		String id = Mine.order("13900001501");
		MineOrderAct list = MyOrdersTest.open(R.id.mine_home_topay);
		list.findViewById(R.id.mine_order_list_item_pay).performClick();
		PayAct pay = Screens.next(list);
		assertTrue(Screens.waitFor(() -> Screens.texts(pay).contains("￥326.00")));
		Screens.print(pay);
		pay.findViewById(R.id.checklayout_alipayclient).performClick();
		pay.findViewById(R.id.pay).performClick();
		assertTrue(Screens.waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, Mine.S.getOrder(id).getIntValue("STATUS"));
	}
}
