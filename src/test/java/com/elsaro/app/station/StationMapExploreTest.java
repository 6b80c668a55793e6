package com.elsaro.app.station;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.shop.activity.ShopSelfHelpStationAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StationMapExploreTest {
	@Test
	public void explore() throws Exception {
		Screens.server();
		Context ctx = RuntimeEnvironment.getApplication();
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(22.54); l.setLongitude(113.95); l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		Address a = new Address(Locale.CHINA); a.setLocality("深圳市"); a.setAddressLine(0, "深圳市南山区");
		shadowOf(new android.location.Geocoder(ctx)).setFromLocation(Collections.singletonList(a));
		ShopSelfHelpStationAct act = Robolectric.buildActivity(ShopSelfHelpStationAct.class).setup().get();
		Screens.settle();
		Screens.print(act);
		java.lang.reflect.Field f = com.elsaro.app.module.station.view.StationActionBarView.class.getDeclaredField("actionRightView");
		f.setAccessible(true);
		((View) f.get(act.findViewById(R.id.station_barview))).performClick();
		Activity map = Screens.next(act);
		Screens.settle();
		Screens.print(map);
		System.out.println("[recv] " + Screens.server().received("/StationAction/queryStationList.do") + " " + com.alibaba.fastjson.JSON.toJSONString(com.elsaro.app.common.MainApp.getLocationMgr().getLastLocationInfo()));
		map.findViewById(R.id.maps_orderlay_item_nav).performClick();
		System.out.println("[nav] " + shadowOf(map).getNextStartedActivity());
		map.findViewById(R.id.content_view).performClick();
		Activity d = Screens.next(map);
		Screens.settle();
		Screens.print(d);
	}
}
