/*
 * Each test drives real activities against the stub and checks both what the screen shows and what
 * the stub holds, so a refused action must leave no trace at the server. Answers that arrive later
 * are awaited with Screens.waitFor, and toasts are read through ShadowToast. Every test uses its
 * own mobile numbers, so no test depends on another's server state.
 */
package com.elsaro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.ForgetPswAct;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineFeedBackAct;
import com.elsaro.app.module.mine.activity.MineUserInfoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths of login, register, passwords and account info: wrong password, wrong SMS code, empty or emoji input, the nologin redirect. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * Setting the text fires the field's text watchers as typing would, which the button checks
	 * rely on.
	 */
	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void loginNeedsBothFieldsAndTheRightPassword() {
		Screens.user("13900008001", "pw8001");
		final LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		type(login, R.id.field_login_user, "13900008001");
		// A single space is expected to count as blank.
		type(login, R.id.filed_login_password, " ");
		// performClick answers whether an OnClickListener ran, so false means the button has none
		// while the password is blank.
		assertFalse("a blank password leaves the button inert", login.findViewById(R.id.btn_login_login).performClick());
		type(login, R.id.filed_login_password, "wrong1");
		login.findViewById(R.id.btn_login_login).performClick();
		final TextView msg = (TextView) login.findViewById(R.id.field_login_msg);
		// The message view shows only once the server's refusal comes back, hence the wait.
		assertTrue(Screens.waitFor(() -> msg.getVisibility() == View.VISIBLE));
		assertEquals("用户名或密码错误", msg.getText().toString());
		assertFalse(login.isFinishing());
		// A refused login stores no user in the app.
		assertNull(MainApp.getUserMgr().getUserInfo());
	}

	@Test
	public void wrongSmsCodeIsRefusedOnRegisterAndForgotPassword() {
		final RegisterAct reg = Robolectric.buildActivity(RegisterAct.class).setup().get();
		type(reg, R.id.register_phone, "13900008002");
		// The phone is typed first, so the tick is the only missing condition.
		assertFalse("no code before the agreement is ticked", reg.findViewById(R.id.get_smscode_button).isClickable());
		((CheckBox) reg.findViewById(R.id.agreement_check)).setChecked(true);
		reg.findViewById(R.id.get_smscode_button).performClick();
		assertTrue(Screens.waitFor(() -> Account.S.lastSmsCode("13900008002") != null));
		Screens.settle(); // the app takes the code request's answer first
		// Picks a code sure to differ from the one sent: "111111" if the stub sent "000000",
		// otherwise "000000".
		type(reg, R.id.edit_smscode, "000000".equals(Account.S.lastSmsCode("13900008002")) ? "111111" : "000000");
		reg.findViewById(R.id.register_btn_sumbit).performClick();
		assertTrue(Screens.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(reg.isFinishing());
		// The stub holds no user for this mobile, so the wrong code created nothing.
		assertNull(Account.S.user("13900008002"));

		Screens.user("13900008003", "pw8003");
		final ForgetPswAct f = Robolectric.buildActivity(ForgetPswAct.class).setup().get();
		type(f, R.id.register_togetpsw_phone, "13900008003");
		f.findViewById(R.id.togetpassword).performClick();
		assertTrue(Screens.waitFor(() -> Account.S.lastSmsCode("13900008003") != null));
		Screens.settle(); // the app takes the code request's answer first
		type(f, R.id.phonepsw, "000000".equals(Account.S.lastSmsCode("13900008003")) ? "111111" : "000000");
		f.findViewById(R.id.register).performClick();
		assertTrue(Screens.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
		// The new-password step stays hidden, and the stored password keeps its old value.
		assertFalse(f.findViewById(R.id.layout_enternewpassword).isShown());
		assertEquals("pw8003", Account.S.user("13900008003").getString("PASSWORD"));
	}

	@Test
	public void agreementGatesTheCodeAndTheSubmit() {
		final RegisterAct reg = Robolectric.buildActivity(RegisterAct.class).setup().get();
		assertFalse("no code before the agreement is ticked", reg.findViewById(R.id.get_smscode_button).isClickable());
		((CheckBox) reg.findViewById(R.id.agreement_check)).setChecked(true);
		type(reg, R.id.register_phone, "13900008010");
		reg.findViewById(R.id.get_smscode_button).performClick();
		assertTrue(Screens.waitFor(() -> Account.S.lastSmsCode("13900008010") != null));
		Screens.settle(); // the app takes the code request's answer first
		// A valid phone and code are in place, so unticking is the only thing that can disable
		// submit.
		type(reg, R.id.edit_smscode, Account.S.lastSmsCode("13900008010"));
		((CheckBox) reg.findViewById(R.id.agreement_check)).setChecked(false);
		assertFalse("no register without the agreement", reg.findViewById(R.id.register_btn_sumbit).isClickable());
	}

	@Test
	public void feedbackAndNicknameRefuseEmptyAndEmoji() {
		Account.login("13900008004", "pw8004");
		HomeAct home = Screens.mineTab();
		Account.menu(home, "意见反馈");
		MineFeedBackAct fb = Screens.next(home);
		// Counted before the taps, so any feedback the stub accepted would show up as a larger
		// size.
		int before = Account.S.feedback().size();
		fb.findViewById(R.id.sumbit).performClick();
		assertEquals("请完善内容...", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.feed_content, "很好\uD83D\uDE00");
		fb.findViewById(R.id.sumbit).performClick();
		assertEquals("暂不支持表情反馈", ShadowToast.getTextOfLatestToast());
		// Waits out any request the taps might have sent before the count is compared.
		Screens.settle();
		assertEquals(before, Account.S.feedback().size());

		Account.menu(home, "账户信息");
		MineUserInfoAct info = Screens.next(home);
		info.findViewById(R.id.mine_user_info_change_name).performClick();
		((EditText) UserInfoTest.popup().findViewById(R.id.user_name_edit)).setText("\uD83D\uDE00");
		UserInfoTest.popup().findViewById(R.id.change_name_sure).performClick();
		assertEquals("暂不支持表情", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredTokenClearsUserAndOpensRegister() {
		Account.login("13900008005", "pw8005");
		HomeAct home = Screens.mineTab();
		Account.menu(home, "账户信息");
		MineUserInfoAct info = Screens.next(home);
		// No "token" pair is given, so Screens.call also adds the app's stored token. Logging in
		// again at the server is expected to make the app's token fail on its next call, as the
		// assertions below check.
		Screens.call("/json/login.do", "username", "13900008005", "password", "pw8005"); // the same user signs in elsewhere
		info.findViewById(R.id.mine_user_info_change_name).performClick();
		((EditText) UserInfoTest.popup().findViewById(R.id.user_name_edit)).setText("新名字");
		UserInfoTest.popup().findViewById(R.id.change_name_sure).performClick();
		assertTrue(Screens.waitFor(() -> MainApp.getUserMgr().getUserInfo() == null));
		// Read from the application, where the redirect's start is recorded.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RegisterAct.class.getName(), next.getComponent().getClassName());
		assertEquals("登录信息发生变化，请重新登录！", next.getStringExtra("msg"));
		// The nickname stays the masked default, the first three and last four digits of
		// 13900008005, so the refused change wrote nothing.
		assertEquals("139****8005", Account.S.user("13900008005").getString("NICKNAME"));
	}
}
