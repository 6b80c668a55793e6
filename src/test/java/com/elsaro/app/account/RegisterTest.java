/*
 * Covers registration from two entries, the Mine tab's login button and a home-grid icon reached
 * while signed out. Both go through one helper that ticks the agreement, fetches the stub's SMS
 * code and submits. The second test also drains what was started afterwards to check that the car
 * choice opens exactly once.
 */
package com.elsaro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.activity.HomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register from the Mine tab's login button with an SMS code, the user agreement shown. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerWithSmsCodeFromMineTab() {
		HomeAct home = Screens.mineTab();
		home.findViewById(R.id.login_button).performClick();
		final RegisterAct reg = Screens.next(home);
		Screens.print(reg);
		reg.findViewById(R.id.agreement).performClick();
		// The agreement opens as an AlertDialog; its text is checked, and its confirm button
		// closes it before registering.
		AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) agreement.findViewById(R.id.centext)).getText().toString().contains("用户协议"));
		agreement.findViewById(R.id.confirmButton).performClick();

		register(reg, "13900005001");
		// Registration creates the user at the stub and also leaves the app logged in as that
		// user.
		assertNotNull(Account.S.user("13900005001"));
		assertEquals("13900005001", MainApp.getUserMgr().getUserInfo().getMobilephone());
	}

	/** Signed out, the home menu's 查出险 asks for registration, then opens the car choice once. */
	@Test
	public void registerFromHomeMenuOpensTheCarChoiceOnce() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("查出险")));
		((ViewGroup) home.findViewById(R.id.home_icon_grid)).getChildAt(3).findViewById(R.id.menu_item_img).performClick();
		// register's parameter type makes the launched type RegisterAct, so any other next
		// activity fails with ClassCastException.
		register(Screens.next(home), "13900005002");
		int cars = 0;
		// Each read removes one recorded start, so this loop drains them all; a second
		// CarSelectAct would make the count 2.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			if (CarSelectAct.class.getName().equals(i.getComponent().getClassName())) cars++;
		assertEquals(1, cars);
	}

	/** Registers the mobile on the register screen with the SMS code the server sent, and waits for the screen to close. */
	private static void register(RegisterAct reg, String mobile) {
		((CheckBox) reg.findViewById(R.id.agreement_check)).setChecked(true);
		((EditText) reg.findViewById(R.id.register_phone)).setText(mobile);
		// The agreement is ticked above first, since the code button stays unclickable without the
		// tick.
		reg.findViewById(R.id.get_smscode_button).performClick();
		assertTrue(Screens.waitFor(() -> Account.S.lastSmsCode(mobile) != null));
		Screens.settle(); // the app takes the code request's answer first
		((EditText) reg.findViewById(R.id.edit_smscode)).setText(Account.S.lastSmsCode(mobile));
		reg.findViewById(R.id.register_btn_sumbit).performClick();
		// Only a closed screen counts as a completed registration.
		assertTrue(Screens.waitFor(() -> reg.isFinishing()));
	}
}
