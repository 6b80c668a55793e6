/*
 * Drives the whole login and logout round in one Robolectric test. Login is reached from the Mine
 * tab's button and filled in, and the test checks the stored user and the server's call log. It
 * then logs out through the account screen's confirm popup and checks that the local store is
 * empty and that the server rejects the old token. The steps run in order because each one needs
 * the session state the step before it left.
 */
package com.elsaro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineUserInfoAct;
import com.welriza.android.common.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login from the Mine tab, the token sent on later calls, logout from the account info. */
@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

	@Test
	public void loginFromMineTabThenLogoutFromAccountInfo() {
		Screens.user("13900004001", "pw4001");
		HomeAct home = Screens.mineTab();
		// While nobody is logged in, this Mine tab button leads to LoginAct, which is the next
		// started activity.
		home.findViewById(R.id.mine_home_topay).performClick();
		final LoginAct login = Screens.next(home);
		Screens.print(login);
		((EditText) login.findViewById(R.id.field_login_user)).setText("13900004001");
		((EditText) login.findViewById(R.id.filed_login_password)).setText("pw4001");
		login.findViewById(R.id.btn_login_login).performClick();
		// A successful login finishes LoginAct; waitFor keeps polling until it does or gives up.
		assertTrue(Screens.waitFor(() -> login.isFinishing()));
		assertEquals("13900004001", MainApp.getUserMgr().getUserInfo().getMobilephone());
		// The stored user JSON has no password key, because UserInfo's password getter is excluded
		// from serialization.
		assertFalse("no password kept", SpUtils.getString(login, "sharestore_user").contains("password"));

		Account.menu(home, "账户信息");
		MineUserInfoAct settings = Screens.next(home);
		Screens.settle();
		Screens.print(settings);
		// The newest entry in the server's client log comes from the call the account screen made
		// on opening; its USER_ID must be the one the server holds for this phone.
		JSONObject log = Account.S.clientLogs().getJSONObject(Account.S.clientLogs().size() - 1);
		assertEquals("the stored token goes with later calls", Account.S.user("13900004001").get("USER_ID"), log.get("USER_ID"));
		// The token is taken before logout so it can be replayed against the server afterwards.
		String token = MainApp.getSecretMgr().getSecretInfo().getToken();

		settings.findViewById(R.id.user_setting_login).performClick();
		// The left button of the confirm popup confirms the logout.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mydialog_button_left).performClick();
		Screens.settle();
		assertNull(MainApp.getUserMgr().getUserInfo());
		assertFalse("nor in the history", SpUtils.getString(login, MainApp.getUserMgr().SHARESTORE_USER_HIS).contains("password"));
		// After logout the app goes back to HomeAct.
		assertEquals(HomeAct.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The pre-logout token now gets errorcode nologin from an auth call, so the session ended
		// on the server too.
		assertEquals("nologin", Screens.call("/UserAction/auth/changeNickname.do", "token", token, "nickname", "x").getString("errorcode"));
	}
}
