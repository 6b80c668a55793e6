package com.elsaro.app.order;

import static org.junit.Assert.assertTrue;

import com.elsaro.app.Screens;
import com.elsaro.app.module.mine.activity.MineBonusAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the bonuses of the Mine tab's menu, usable ones and the history. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

	@Test
	public void usableBonusesAreListed() {
		Mine.login("13900001801");
		MineBonusAct bonuses = Mine.menu(Mine.mineTab(), "我的券包");
		Screens.settle();
		Screens.print(bonuses);
		assertTrue(Screens.texts(bonuses).contains("20元现金券"));
	}
}
