/*
 * Tests the bonus wallet from the Mine menu against the test server. orderWithCashBonus creates an
 * order and applies the user's cash bonus to it through server calls. Confirming that order spends
 * the bonus, after which the usable list and the history are compared. The history's pull-up is
 * triggered by calling the list's refresh callback directly, both after its pages have loaded and
 * before the first page has come. Activation needs the Mine menu configuration to be fetched
 * first, because the activation entry comes from it.
 */
package com.elsaro.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.mine.activity.MineBonusAct;
import com.elsaro.app.module.mine.activity.MineBonusActiveAct;
import com.elsaro.app.module.mine.view.MineBonusHisListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The bonuses of the Mine tab's menu: usable ones, a bonus spent on an order in the history, and activation by code. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

	@Test
	public void usableBonusesAreListedAndASpentOneMovesToTheHistory() throws Exception {
		Mine.login("13900001801");
		String id = orderWithCashBonus("13900001801");
		MineBonusAct bonuses = Mine.menu(Screens.mineTab(), "我的券包");
		Screens.settle();
		Screens.print(bonuses);
		// Both bonuses given at registration are usable before the order is confirmed.
		assertTrue(Screens.texts(bonuses).containsAll(java.util.Arrays.asList("20元现金券", "免费洗车券")));

		// submitting the order spends the cash bonus: the usable list loses it, the history has it
		Screens.call("/OrderAction/auth/confirmOrder.do", "orderId", id, "order", "{\"receiver\":{\"CONSIGNEE\":\"周七\",\"CITY\":77}}");
		openHistory(bonuses);
		Screens.settle();
		Screens.print(bonuses);
		assertTrue(Screens.texts(bonuses).contains("20元现金券"));
		// The history shows only the spent cash bonus, not the free wash bonus that is still
		// usable.
		assertFalse(Screens.texts(bonuses).contains("免费洗车券"));

		// pulled up past its last page, the history keeps the rows it shows
		pullUpHistory(bonuses);
		Screens.settle();
		assertTrue(Screens.texts(bonuses).contains("20元现金券"));
	}

	@Test
	public void historyPulledUpBeforeItsFirstPageCameShowsItsRows() throws Exception {
		Mine.login("13900001803");
		String id = orderWithCashBonus("13900001803");
		Screens.call("/OrderAction/auth/confirmOrder.do", "orderId", id, "order", "{\"receiver\":{\"CONSIGNEE\":\"周七\",\"CITY\":77}}");
		MineBonusAct bonuses = Mine.menu(Screens.mineTab(), "我的券包");
		Screens.settle();
		openHistory(bonuses);
		// pulled up at once, before the history's first page came
		pullUpHistory(bonuses);
		Screens.settle();
		assertTrue(Screens.texts(bonuses).contains("20元现金券"));
	}

	/** An order of the user's with the cash bonus applied; confirming it spends the bonus. */
	private static String orderWithCashBonus(String phone) {
		// Orders one unit of goods 102 at station 1 with buyType 0; the result's orderId
		// identifies the order in the later calls.
		String id = Screens.call("/OrderAction/auth/requestOrder.do", "cartList", "[{\"goods\":{\"goodsId\":102},\"num\":1,\"buyType\":0}]", "stationId", "1")
				.getJSONObject("result").getString("orderId");
		// Takes the user's second bonus as the cash one, so it relies on the order in which the
		// server lists a new user's bonuses.
		int cash = Mine.S.user(phone).getJSONArray("BONUSES").getJSONObject(1).getIntValue("BONUS_ID");
		// bonusList is a JSON array of bonus ids; here it holds a single id.
		Screens.call("/OrderAction/auth/modifyOrderBonus.do", "orderId", id, "bonusList", "[" + cash + "]");
		return id;
	}

	private static void openHistory(MineBonusAct bonuses) {
		java.util.ArrayList<android.view.View> his = new java.util.ArrayList<>();
		// Finds the history tab by its label; the click goes to the label's parent, which is the
		// view that takes the tap.
		bonuses.getWindow().getDecorView().findViewsWithText(his, "使用记录", android.view.View.FIND_VIEWS_WITH_TEXT);
		((android.view.View) his.get(0).getParent()).performClick();
	}

	private static void pullUpHistory(MineBonusAct bonuses) throws Exception {
		java.lang.reflect.Field f = MineBonusAct.class.getDeclaredField("hisListView");
		f.setAccessible(true);
		// hisListView is private, so it is read by reflection to reach the list that handles the
		// pull-up.
		MineBonusHisListView list = (MineBonusHisListView) f.get(bonuses);
		// Calls the pull-up callback directly instead of simulating a drag.
		list.onPullUpToRefresh(list);
	}

	@Test
	public void activatedCodeAddsItsBonusToTheWalletAndAWrongOneIsRefused() {
		Mine.login("13900001802");
		// the Mine menu's activation entry comes with the server's configuration the app fetches at its start
		com.elsaro.app.common.MainApp.getUpdateConfigMgr().checkUpdate();
		// Waits until the configuration is stored under "mineHomeMenuKey" in "MineHomeMenuDB";
		// before that, the Mine menu has no activation entry.
		assertTrue(Screens.waitFor(() -> org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MineHomeMenuDB", 0).contains("mineHomeMenuKey")));
		MineBonusActiveAct active = Mine.menu(Screens.mineTab(), "激活卡券");
		android.widget.EditText code = (android.widget.EditText) active.findViewById(R.id.mine_bonus_active_code);
		code.setText("NOSUCH1");
		active.findViewById(R.id.mine_bonus_active_btn).performClick();
		// The server refuses an unknown code with a toast, and no screen opens.
		assertTrue(Screens.waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast())));
		code.setText("welcome20");
		active.findViewById(R.id.mine_bonus_active_btn).performClick();
		// A valid code leads on to the wallet screen.
		assertTrue(Screens.waitFor(() -> shadowOf(active).peekNextStartedActivity() != null));
		MineBonusAct bonuses = Screens.next(active);
		Screens.settle();
		Screens.print(bonuses);
		// the registration gave one 20元现金券, the code a second
		assertEquals(2, java.util.Collections.frequency(Screens.texts(bonuses), "20元现金券"));
		// The server now holds three bonuses: the two from registration plus the one from
		// "welcome20".
		assertEquals(3, Mine.S.user("13900001802").getJSONArray("BONUSES").size());
	}
}
