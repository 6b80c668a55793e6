/*
 * Opens each Mine-tab menu entry from a logged-in home screen and checks its effect where the test
 * can see it. That means the stub's feedback list, list rows, popups and toasts, WeChat requests
 * recorded in WXAPIFactory.lastReq, started intents and the clipboard. Each test logs in its own
 * user, so the invite code and the feedback contact belong to that user.
 */
package com.elsaro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.CustomServiceAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineAboutUsAct;
import com.elsaro.app.module.mine.activity.MineCommHelpAct;
import com.elsaro.app.module.mine.activity.MineFeedBackAct;
import com.elsaro.app.module.mine.activity.MineInviteFriendAct;
import com.elsaro.app.module.mine.activity.MineUserSettingAct;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab's menu: feedback, user help, about, clear cache, version check; invite friends, custom service and user settings (logout) from the server's menu. */
@RunWith(RobolectricTestRunner.class)
public class MineMenuTest {

	@Test
	public void feedbackHelpAboutCacheAndVersionCheck() {
		Account.login("13900007101", "pw7101");
		HomeAct home = Screens.mineTab();
		Account.menu(home, "意见反馈");
		final MineFeedBackAct fb = Screens.next(home);
		Screens.print(fb);
		((EditText) fb.findViewById(R.id.feed_content)).setText("希望增加夜间服务");
		fb.findViewById(R.id.sumbit).performClick();
		assertTrue(Screens.waitFor(() -> fb.isFinishing()));
		// The newest stub entry must carry the logged-in mobile as its contact.
		assertEquals("13900007101", Account.S.feedback().getJSONObject(Account.S.feedback().size() - 1).getString("CONTACT"));

		Account.menu(home, "用户帮助");
		MineCommHelpAct help = Screens.next(home);
		ListView list = (ListView) help.findViewById(R.id.listView);
		// Builds row 0 from the adapter and compares it with the first entries of the two string
		// arrays.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(help.getResources().getStringArray(R.array.helpTitle)[0], ((TextView) row.findViewById(R.id.ContextTitle)).getText());
		TextView body = (TextView) row.findViewById(R.id.textView);
		assertEquals(help.getResources().getStringArray(R.array.helpContext)[0], body.getText());
		// The answer is collapsed to one line until tapped.
		assertEquals(1, body.getMaxLines());
		// Passes this same row view to the item-click listener, so the change shows on body.
		list.performItemClick(row, 0, 0);
		assertTrue("a tap opens the answer", body.getMaxLines() > 1);

		Account.menu(home, "关于");
		MineAboutUsAct about = Screens.next(home);
		Screens.print(about);

		Account.menu(home, "检测更新");
		// The version check answers through a popup window; the wait ends once its title shows the
		// update text.
		assertTrue(Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mydialog_title)).getText().equals("发现更新")));
		// last: clearing the cache also clears the test's server address
		Account.menu(home, "清除缓存");
		assertTrue(Screens.waitFor(() -> "缓存清理完毕！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void inviteFriendsCustomServiceAndLogoutFromServerMenu() {
		Account.login("13900007102", "pw7102");
		// The update check runs and its answer lands before the Mine tab is built.
		MainApp.getUpdateConfigMgr().checkUpdate();
		Screens.settle();
		HomeAct home = Screens.mineTab();
		Account.menu(home, "邀请好友");
		final MineInviteFriendAct invite = Screens.next(home);
		final String code = Account.S.user("13900007102").getString("INVITE_CODE");
		// The invite code comes from the stub, so the screen shows it only after its request
		// answers.
		assertTrue(Screens.waitFor(() -> Screens.texts(invite).contains(code)));
		Screens.print(invite);
		invite.findViewById(R.id.weixin_friend).performClick();
		// In the WeChat SDK, scene 0 is WXSceneSession, a chat; scene 1, checked below, is
		// WXSceneTimeline.
		assertEquals(0, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
		WXMediaMessage page = ((SendMessageToWX.Req) WXAPIFactory.lastReq).message;
		assertEquals("送你一张养车现金券", page.title);
		assertTrue(page.description.contains(code));
		// The shared page lives on the stub and ends with the invite code.
		assertTrue(((WXWebpageObject) page.mediaObject).webpageUrl.startsWith(Screens.server().baseUrl() + "/") && ((WXWebpageObject) page.mediaObject).webpageUrl.endsWith(code));
		invite.findViewById(R.id.sms_ask).performClick();
		// The SMS intent carries the code in its "sms_body" extra.
		assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body").contains(code));
		invite.findViewById(R.id.copy_btn).performClick();
		assertEquals(code, ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("内容已复制到剪切板", ShadowToast.getTextOfLatestToast());
		invite.findViewById(R.id.friend_circle).performClick();
		assertEquals(1, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		Account.menu(home, "客服中心");
		CustomServiceAct service = Screens.next(home);
		Screens.print(service);
		assertTrue(Screens.texts(service).contains("4000000000"));
		View call = service.findViewById(R.id.call_phone);   // a finger on 拨打客服电话
		int[] at = new int[2];
		call.getLocationInWindow(at);
		// A real down and up at the view's centre (its window location plus half its size) is sent
		// through the decor view, so the screen's touch handling runs rather than only a click
		// listener.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) service.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + call.getWidth() / 2f, at[1] + call.getHeight() / 2f, 0));
		// peekNextStartedActivity leaves the intent in place for the read below.
		assertTrue(Screens.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null));
		assertEquals("tel:4000000000", shadowOf(service).getNextStartedActivity().getDataString());

		Account.menu(home, "用户设置");
		MineUserSettingAct settings = Screens.next(home);
		View logout = settings.findViewById(R.id.user_setting_login);
		// With immediate set, an enclosing scrolling parent moves at once so the button's
		// rectangle is brought on screen.
		logout.requestRectangleOnScreen(new Rect(0, 0, logout.getWidth(), logout.getHeight()), true);   // scrolled to
		// True when any part of the view lies within the window.
		assertTrue("退出登录 can be brought into the window", logout.getGlobalVisibleRect(new Rect()));
		logout.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mydialog_button_left).performClick();
		// Logout clears the stored user at once, with no settle needed.
		assertNull(MainApp.getUserMgr().getUserInfo());
	}
}
