package com.elsaro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.activity.HomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: register from the Mine tab's login button with an SMS code, the user agreement shown. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerWithSmsCodeFromMineTab() {
		HomeAct home = Screens.mineTab();
		home.findViewById(R.id.login_button).performClick();
		final RegisterAct reg = Screens.next(home);
		Screens.print(reg);
		reg.findViewById(R.id.agreement).performClick();
		AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) agreement.findViewById(R.id.centext)).getText().toString().contains("用户协议"));
		agreement.findViewById(R.id.confirmButton).performClick();

		((CheckBox) reg.findViewById(R.id.agreement_check)).setChecked(true);
		((EditText) reg.findViewById(R.id.register_phone)).setText("13900005001");
		reg.findViewById(R.id.get_smscode_button).performClick();
		assertTrue(Screens.waitFor(() -> Account.S.lastSmsCode("13900005001") != null));
		Screens.settle(); // the app takes the code request's answer first
		((EditText) reg.findViewById(R.id.edit_smscode)).setText(Account.S.lastSmsCode("13900005001"));
		reg.findViewById(R.id.register_btn_sumbit).performClick();
		assertTrue(Screens.waitFor(() -> reg.isFinishing()));
		assertNotNull(Account.S.user("13900005001"));
		assertEquals("13900005001", MainApp.getUserMgr().getUserInfo().getMobilephone());
	}
}
