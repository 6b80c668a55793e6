/*
 * Runs the SMS-checked account changes end to end: a forgotten-password reset reached from the
 * login screen, then a password change and a phone change reached from the account screen. Each
 * SMS step waits for the stub to record a code and types that code back. Each result is checked
 * both on screen and in the stub's user record.
 */
package com.elsaro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.ForgetPswAct;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineChangePhoneAct;
import com.elsaro.app.module.mine.activity.MineUpdatePswAct;
import com.elsaro.app.module.mine.activity.MineUserInfoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password from the login screen; change password and phone from the account info. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPhoneTest {

	/**
	 * Setting the text fires the field's watchers, which the match checks below rely on.
	 */
	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void forgotPasswordFromLoginScreenSetsNewPasswordAndLogsIn() {
		Screens.user("13900006001", "old6001");
		HomeAct home = Screens.mineTab();
		home.findViewById(R.id.mine_home_topay).performClick();
		LoginAct login = Screens.next(home);
		login.findViewById(R.id.forget_password).performClick();
		final ForgetPswAct f = Screens.next(login);
		Screens.print(f);
		type(f, R.id.register_togetpsw_phone, "13900006001");
		f.findViewById(R.id.togetpassword).performClick();
		assertTrue(Screens.waitFor(() -> Account.S.lastSmsCode("13900006001") != null));
		Screens.settle(); // the app takes the code request's answer first
		type(f, R.id.phonepsw, Account.S.lastSmsCode("13900006001"));
		f.findViewById(R.id.register).performClick();
		// The new-password fields appear only after the server accepts the code.
		assertTrue(Screens.waitFor(() -> f.findViewById(R.id.layout_enternewpassword).isShown()));
		type(f, R.id.newpsw, "new6001");
		type(f, R.id.newpsw2, "new6001");
		// Changing the first field after both matched must disable confirm, so the match is
		// checked on either field.
		type(f, R.id.newpsw, "new6009");
		assertFalse("the fields no longer match", f.findViewById(R.id.confirmpsw).isClickable());
		type(f, R.id.newpsw, "new6001");
		f.findViewById(R.id.confirmpsw).performClick();
		assertTrue(Screens.waitFor(() -> f.isFinishing()));
		assertEquals("new6001", Account.S.user("13900006001").getString("PASSWORD"));
		assertEquals("13900006001", MainApp.getUserMgr().getUserInfo().getMobilephone());
		// After the reset the app is logged in as that user and starts HomeAct.
		assertEquals(HomeAct.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordAndPhoneFromAccountInfo() {
		Account.login("13900006002", "old6002");
		HomeAct home = Screens.mineTab();
		Account.menu(home, "账户信息");
		MineUserInfoAct info = Screens.next(home);
		info.findViewById(R.id.mine_user_change_psw).performClick();
		final MineUpdatePswAct p = Screens.next(info);
		Screens.print(p);
		// No phone is typed; the code goes to the logged-in user's own mobile, as the wait on that
		// number shows.
		p.findViewById(R.id.get_smscode_vaild).performClick();
		assertTrue(Screens.waitFor(() -> Account.S.lastSmsCode("13900006002") != null));
		Screens.settle(); // the app takes the code request's answer first
		type(p, R.id.user_phone_vaild_edit, Account.S.lastSmsCode("13900006002"));
		p.findViewById(R.id.vaild_smscode).performClick();
		// The new-password section shows once the code is accepted.
		assertTrue(Screens.waitFor(() -> p.findViewById(R.id.phone_update_psw_sumbit).isShown()));
		type(p, R.id.mine_update_psw, "new6002");
		type(p, R.id.mine_update_psw_again, "new6002");
		type(p, R.id.mine_update_psw, "new6003");
		assertFalse("the fields no longer match", p.findViewById(R.id.update_psw_sumbit).isClickable());
		type(p, R.id.mine_update_psw, "new6002");
		// Both directions of the match are checked before submitting.
		assertTrue("they match again", p.findViewById(R.id.update_psw_sumbit).isClickable());
		p.findViewById(R.id.update_psw_sumbit).performClick();
		assertTrue(Screens.waitFor(() -> p.isFinishing()));
		assertEquals("new6002", Account.S.user("13900006002").getString("PASSWORD"));

		info.findViewById(R.id.mine_user_change_phone).performClick();
		// The phone screen is started for a result, so the test launches it itself from the
		// recorded intent.
		Intent toPhone = shadowOf(info).getNextStartedActivityForResult().intent;
		final MineChangePhoneAct c = Screens.launch(toPhone);
		Screens.print(c);
		type(c, R.id.mine_change_phone_mobile, "13900006003");
		c.findViewById(R.id.mine_change_phone_getcode).performClick();
		assertTrue(Screens.waitFor(() -> Account.S.lastSmsCode("13900006003") != null));
		Screens.settle(); // the app takes the code request's answer first
		type(c, R.id.mine_change_phone_code, Account.S.lastSmsCode("13900006003"));
		c.findViewById(R.id.mine_change_phone_confirm).performClick();
		assertTrue(Screens.waitFor(() -> c.isFinishing()));
		// The phone screen was built apart from the info screen, so its result code is fed back to
		// the info screen by hand.
		shadowOf(info).receiveResult(toPhone, shadowOf(c).getResultCode(), null);
		// The info screen shows the new number masked: its first three and last four digits.
		assertTrue(Screens.texts(info).contains("139****6003"));
		// The stub now finds the user under the new mobile.
		assertEquals("13900006003", Account.S.user("13900006003").getString("MOBILE_PHONE"));
	}
}
