/*
 * Runs the launch activities under Robolectric against the update offer and the first-start
 * welcome. The offer helper waits, by reflection, for IndexStartAct's private update view, and
 * returns null when none appears. In the first test, declining a version with "don't remind"
 * ticked makes a second launch in the same test skip both the offer and the welcome. The other
 * tests cover a download that fails, which gives a retry dialog, and IndexAct's delayed move to
 * HomeAct.
 */
package com.elsaro.app.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.common.view.UpdateView;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.home.activity.IndexAct;
import com.elsaro.app.module.home.activity.IndexStartAct;
import com.elsaro.app.module.home.activity.WelComeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The rules of the start: a declined version, later starts, a failed download, the other launch screen. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	/**
	 * mUpdateView is private, so it is read by reflection; waitFor's result chooses between that
	 * view and null.
	 */
	private static UpdateView offer(final IndexStartAct splash) throws Exception {
		final Field f = IndexStartAct.class.getDeclaredField("mUpdateView");
		f.setAccessible(true);
		return Screens.waitFor(() -> f.get(splash) != null) ? (UpdateView) f.get(splash) : null;
	}

	@Test
	public void notRemindedVersionIsNotOfferedAgainAndWelcomeComesOnce() throws Exception {
		IndexStartAct first = Robolectric.buildActivity(IndexStartAct.class).setup().get();
		UpdateView view = offer(first);
		((CheckBox) view.findViewById(R.id.update_view_check)).setChecked(true);
		view.findViewById(R.id.update_view_cancel).performClick();
		// On this first launch, cancelling the offer leads to the welcome screen and not straight
		// to home.
		WelComeAct welcome = Screens.next(first);
		welcome.findViewById(R.id.home_welcome_btn).performClick();
		assertEquals(HomeAct.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		final IndexStartAct again = Robolectric.buildActivity(IndexStartAct.class).setup().get();
		// The later launch has already started its next activity, so offer's own wait below finds
		// no update view and returns null.
		assertTrue(Screens.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
		assertNull(offer(again));
		assertEquals(HomeAct.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateThatCannotBeDownloadedOffersARetry() throws Exception {
		IndexStartAct splash = Robolectric.buildActivity(IndexStartAct.class).setup().get();
		// Accepting the offer tries a download, and that download fails here; the alert that
		// appears has to carry the failure text and a retry choice.
		offer(splash).findViewById(R.id.update_view_update).performClick();
		assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertTrue(Screens.windowTexts().contains("下载失败"));
		assertTrue(Screens.windowTexts().contains("重试"));
	}

	@Test
	public void otherLaunchScreenOpensHome() {
		IndexAct index = Robolectric.buildActivity(IndexAct.class).setup().get();
		// After one second of idle main looper nothing has started yet, so IndexAct waits longer
		// than that before moving on.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNull("the launch screen shows a while", shadowOf(index).peekNextStartedActivity());
		assertTrue(Screens.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null));
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(HomeAct.class.getName(), next.getComponent().getClassName());
	}
}
