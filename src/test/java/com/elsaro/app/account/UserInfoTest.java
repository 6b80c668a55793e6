/*
 * Drives the account info screen end to end under Robolectric. A logged-in user renames themselves
 * through a popup, then replaces the head picture by picking an image file from the album and
 * confirming the clip screen. Each result is checked on screen, in the server's stored user record
 * and, for the picture, in the app's user manager. Answers that arrive asynchronously are polled
 * with Screens.waitFor instead of being asserted at once.
 */
package com.elsaro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.activity.MineHeadPicClipAct;
import com.elsaro.app.module.mine.activity.MineUserInfoAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The account info screen changes the nickname and uploads a clipped head picture. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	/**
	 * Always gives the content of the application's most recently shown popup, so it has to be
	 * called after the click that opens the wanted popup; it is called again for each step rather
	 * than cached.
	 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void changeNicknameAndHeadPicture() throws Exception {
		Account.login("13900007001", "pw7001");
		HomeAct home = Screens.mineTab();
		Account.menu(home, "账户信息");
		final MineUserInfoAct info = Screens.next(home);
		info.findViewById(R.id.mine_user_info_change_name).performClick();
		((EditText) popup().findViewById(R.id.user_name_edit)).setText("𠮷田车行");
		popup().findViewById(R.id.change_name_sure).performClick();
		// The new name begins with a character outside the Basic Multilingual Plane, which Java
		// holds as a surrogate pair, so both the screen and the server record must keep the full
		// string unchanged.
		assertTrue(Screens.waitFor(() -> Screens.texts(info).contains("𠮷田车行")));
		assertEquals("𠮷田车行", Account.S.user("13900007001").getString("NICKNAME"));

		info.findViewById(R.id.mine_user_info_change_pic).performClick();
		popup().findViewById(R.id.headpic_album).performClick();
		// The album choice must leave an activity-for-result pending; that same intent object is
		// handed back to receiveResult below so the result reaches the request the screen made.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 300×200 PNG is written to the cache directory, so the picked Uri points at an
		// image that can actually be decoded.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Accepting the picked file makes the info screen start the clip screen for a result; that
		// request is taken from the queue and launched by hand.
		Intent toClip = shadowOf(info).getNextStartedActivityForResult().intent;
		MineHeadPicClipAct clip = Screens.launch(toClip);
		Screens.print(clip);
		ViewGroup right = (ViewGroup) clip.findViewById(R.id.common_baseactionbar_right);
		// The confirm action is taken to be the last child of the right part of the clip screen's
		// action bar.
		right.getChildAt(right.getChildCount() - 1).performClick();
		assertTrue(clip.isFinishing());
		// Robolectric does not pass results between activities by itself, so the clip screen's
		// result code and data are delivered to the info screen here.
		shadowOf(info).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		assertTrue(Screens.waitFor(() -> Account.S.user("13900007001").getString("HEAD_PIC").startsWith("upload/head/")));
		// String.valueOf turns a head picture that is still null into the text "null", which fails
		// startsWith, so the poll keeps waiting instead of throwing.
		assertTrue(Screens.waitFor(() -> String.valueOf(MainApp.getUserMgr().getUserInfo().getHeadPic()).startsWith("upload/head/")));
	}
}
