/*
 * Feeds faked device locations into Robolectric's LocationManager shadow and checks how the app
 * turns them into a city. The first test starts HomeAct and waits for the server's stations and
 * adverts. It checks that the located city appears in the action bar, then picks another city
 * through DistrictSelectAct and hands that result back by hand. The second test resets the
 * location helper's static instance and checks that a GPS fix yields the same city name as a
 * network fix. A recursive view search finds the district list by its type.
 */
package com.elsaro.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.db.HomeAdvertDB;
import com.elsaro.app.module.common.activity.DistrictSelectAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.welriza.android.common.gps.BdLocUtils;
import com.welriza.android.common.pojo.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home tab shows the server's adverts and stations, the located city, and a district the user picks. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	@Test
	public void homeTabShowsServerContentLocatedCityAndPickedCity() {
		// A network fix whose extras carry the city name "武汉市"; coordinates and time make it a
		// usable last-known location.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.54);
		here.setLongitude(114.32);
		here.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", "武汉市"); // the device reports the city with the position
		here.setExtras(extras);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		MainApp.setVisited();

		ActivityController<HomeAct> start = Robolectric.buildActivity(HomeAct.class).setup();
		final HomeAct home = start.get();
		final TextView city = (TextView) home.findViewById(R.id.home_actionbar_left_city);
		// The assertion message prints every text on screen, so a timeout shows what was there
		// instead of the station.
		assertTrue(Screens.texts(home).toString(), Screens.waitFor(() -> Screens.texts(home).contains("武昌汽车维修站")));
		start.windowFocusChanged(true); // the shown window's focus: the app keeps the located city
		Screens.settle();
		start.windowFocusChanged(true); // back in the app: the bar shows the city kept
		// The device reported 武汉市, and the bar shows it as 武汉.
		assertEquals("武汉", city.getText().toString());
		Screens.print(home);
		android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) home.findViewById(R.id.advertwall);
		assertTrue(Screens.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0)); // its own answer, apart from the stations
		assertTrue(HomeAdvertDB.getInstance().getAdvert(home) != null);

		((ViewGroup) city.getParent()).performClick();
		// Clicking the city's container starts DistrictSelectAct for a result; this intent is kept
		// to deliver that result below.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		DistrictSelectAct districts = Screens.launch(pick);
		Screens.print(districts);
		ListView list = (ListView) find(districts, ListView.class, districts.getWindow().getDecorView());
		// Stays -1 if no item mentions 深圳; when several do, the loop keeps the last one.
		int shenzhen = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).contains("深圳")) {
				shenzhen = i;
			}
		}
		list.performItemClick(null, shenzhen, shenzhen);
		assertTrue(districts.isFinishing());
		// Robolectric does not send a finished activity's result back by itself, so the test
		// passes DistrictSelectAct's code and intent to HomeAct.
		shadowOf(home).receiveResult(pick, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());
		assertEquals("深圳", city.getText().toString());
	}

	@Test
	public void aGpsFixIsKeptLikeANetworkFix() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", "武汉市");
		here.setExtras(extras);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		java.lang.reflect.Field client = BdLocUtils.class.getDeclaredField("instance"); // its client keeps the first test's context
		client.setAccessible(true);
		// Setting the static field to null drops that client before the location manager is asked
		// again.
		client.set(null, null);
		// A one-element array, because the lambda cannot assign a local variable but can store
		// into an array slot.
		LocationInfo[] got = new LocationInfo[1];
		MainApp.getLocationMgr().updateLocationInfo(li -> got[0] = li);
		assertTrue(Screens.waitFor(() -> got[0] != null));
		// This GPS fix carries only a time and the city extra, yet the last location still reports
		// 武汉.
		assertEquals("武汉", MainApp.getLocationMgr().getLastLocationInfo().getCityName());
	}

	/**
	 * Searches the view tree depth-first from v and returns the first view that is an instance of
	 * type, a child before its later siblings. It returns null if none matches.
	 */
	static Object find(Activity a, Class<?> type, android.view.View v) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Object o = find(a, type, ((ViewGroup) v).getChildAt(i));
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}
}
