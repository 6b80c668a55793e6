/*
 * Follows one first start of the app. IndexStartAct shows the server's update offer, which is
 * declined. WelComeAct comes next, and its button opens HomeAct. The home screen is then checked
 * for its three tabs and its key handling. The private fields mUpdateView and curIndex are read by
 * reflection to reach the offer view and the selected tab index. Each screen is printed as it
 * comes.
 */
package com.elsaro.app.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.common.view.UpdateView;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.home.activity.IndexStartAct;
import com.elsaro.app.module.home.activity.WelComeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The README's start command: from the launcher activity through the server's init and
 * version check, the welcome pages of a first visit, to HomeAct and its three tabs; prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherReachesHomeWithItsTabs() throws Exception {
		Screens.server();
		final IndexStartAct splash = Robolectric.buildActivity(IndexStartAct.class).setup().get();
		Screens.print(splash);
		final Field updateView = IndexStartAct.class.getDeclaredField("mUpdateView");
		updateView.setAccessible(true);
		// The field is set once the offer is made; the test waits for that instead of a fixed
		// delay.
		assertTrue("the server's newer version is offered", Screens.waitFor(() -> updateView.get(splash) != null));
		UpdateView offer = (UpdateView) updateView.get(splash);
		System.out.println("[dialog] " + ((android.widget.TextView) offer.findViewById(R.id.update_view_body)).getText());
		// Declining the offer lets the start go on to the welcome pages.
		offer.findViewById(R.id.update_view_cancel).performClick();

		WelComeAct welcome = Screens.next(splash);
		Screens.print(welcome);
		welcome.findViewById(R.id.home_welcome_btn).performClick();
		HomeAct home = Screens.next(welcome);
		Screens.settle();
		Screens.print(home);
		assertTrue(Screens.texts(home).contains("保养"));

		Field curIndex = HomeAct.class.getDeclaredField("curIndex");
		curIndex.setAccessible(true);
		ViewGroup nav = (ViewGroup) home.findViewById(R.id.home_bottombar_nav);
		// Exactly three tabs, so index 2 below is the last one.
		assertEquals(3, nav.getChildCount());
		nav.getChildAt(2).performClick();
		Screens.settle();
		Screens.print(home);
		assertEquals(2, curIndex.getInt(home));

		// onKeyDown returns false for a key it does not handle.
		assertFalse("other keys go to the system", home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// back on another tab returns to Home; on Home, twice leaves
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, curIndex.getInt(home));
		// The first back on Home does not finish the activity; the second one does.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
