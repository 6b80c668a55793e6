/*
 * Checks station lists, detail pages, comments, maps and navigation with the device placed in
 * Shenzhen by the @Before method. That setup fakes a network fix on Robolectric's LocationManager
 * and clears BdLocUtils' static instance. It then lets the start-up request report and stores a
 * LocationInfo carrying the city name in MainApp's location manager. With that in place, the lists
 * and maps show only that city's stations and distances from 22.54, 113.95. The last test converts
 * coordinates with MapsUtil, and click and find locate views by their text.
 */
package com.elsaro.app.station;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.activity.MapsAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.shop.activity.ShopSelfHelpStationAct;
import com.elsaro.app.module.shop.activity.ShopSelfHelpStationDetailAct;
import com.elsaro.app.module.station.activity.StationCommentAct;
import com.elsaro.app.module.station.activity.StationDetailAct;
import com.elsaro.app.module.station.activity.StationIntruduceAct;
import com.elsaro.app.module.station.activity.StationRepairListAct;
import com.elsaro.app.module.station.activity.StationTypeListAct;
import com.elsaro.app.util.MapsUtil;
import com.welriza.android.common.gps.BdLocUtils;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.widget.list.MyPullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Stations by city and type, detail, comments, introduction, map and navigation. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

	/** The device is in Shenzhen (Nanshan): a network fix, and the city the app keeps for it (as a district choice stores it). */
	@Before
	public void locateInShenzhen() throws Exception {
		Screens.server();
		Context ctx = RuntimeEnvironment.getApplication();
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(22.54);
		l.setLongitude(113.95);
		// The fix is stamped with the current time, so it is recent rather than carrying a zero
		// timestamp.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		// BdLocUtils keeps its client (and the context of the JVM's first test) in a static: make it anew here
		Field client = BdLocUtils.class.getDeclaredField("instance");
		client.setAccessible(true);
		// Setting the static field to null works because it is static; the receiver argument is
		// ignored.
		client.set(null, null);
		Screens.settle(); // the start's own location request reports first (a fix without a city)
		// The city-named LocationInfo is stored only after settling, so it is the last one set and
		// the start-up report does not replace it.
		LocationInfo li = new LocationInfo();
		li.setCityName("深圳");
		li.setLatitude(22.54);
		li.setLongitude(113.95);
		MainApp.getLocationMgr().setLocationInfo(li);
	}

	@Test
	public void homeMoreStationsListsTheCityThenDetailCommentsIntroAndMap() {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		Screens.settle();
		home.findViewById(R.id.home_station_more_text).performClick();
		StationTypeListAct list = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("福田汽车服务中心")));
		Screens.print(list);
		assertFalse("another city's station", Screens.texts(list).contains("武昌汽车维修站"));
		// From 22.54, 113.95 to the station at 22.5431, 114.0579: 0.1079 degrees of longitude ×
		// cos 22.54° × 111.3 km ≈ 11.09 km, plus a small latitude step, gives about 11.1km.
		assertTrue("distance from the device", Screens.texts(list).contains("11.1km"));

		ListView lv = ((MyPullToRefreshListView) list.findViewById(R.id.station_list_view)).getRefreshableView();
		// Position 1 is 福田汽车服务中心; its detail, comments and route are checked below.
		lv.performItemClick(lv, 1, 1);
		StationDetailAct detail = Screens.next(list);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("2人评论")));
		Screens.print(detail);
		assertTrue(Screens.texts(detail).contains("深圳市福田区深南大道1001号"));

		detail.findViewById(R.id.more_comment_view).performClick();
		StationCommentAct comments = Screens.next(detail);
		assertTrue(Screens.waitFor(() -> Screens.texts(comments).contains("服务热情，洗得很干净")));
		List<String> t = Screens.texts(comments);
		// 保养速度快 must appear above 服务热情，洗得很干净 in the comment list.
		assertTrue("newest first", t.indexOf("保养速度快") < t.indexOf("服务热情，洗得很干净"));
		assertTrue("the station's reply", t.contains("感谢您的支持！"));

		detail.findViewById(R.id.service_intruduce_view).performClick();
		StationIntruduceAct intro = Screens.next(detail);
		assertTrue(Screens.texts(intro).contains("品牌授权服务中心，提供保养、维修与洗车。"));

		detail.findViewById(R.id.service_item_view).performClick();
		StationRepairListAct repairs = Screens.next(detail);
		assertTrue(Screens.waitFor(() -> Screens.texts(repairs).contains("普通洗车")));
		Screens.print(repairs);

		// no map app on the device: the route opens in the browser, from here to the station
		detail.findViewById(R.id.station_detail_map_view).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		// The origin is the stored device location and the destination is the station's converted
		// coordinate; the last MapsUtil assertion shows 22.548757, 114.064452 decrypting to
		// 22.5431, 114.0579.
		assertTrue(route.getDataString(), route.getDataString().contains("origin=latlng:22.54,113.95")
				&& route.getDataString().contains("destination=latlng:22.5431,114.0579"));
	}

	/** A list opened for a service item (the home icon 保养) keeps to it when pulled down or up. */
	@Test
	public void serviceItemListKeepsItsItemOnRefreshAndMore() {
		Screens.login("13800000000", "123456"); // a user with a car, as the icon asks for one
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		Screens.settle();
		((ViewGroup) home.findViewById(R.id.home_icon_grid)).getChildAt(0).findViewById(R.id.menu_item_img).performClick();
		StationTypeListAct list = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("福田汽车服务中心")));
		MyPullToRefreshListView pl = (MyPullToRefreshListView) list.findViewById(R.id.station_list_view);
		// The refresh callbacks are called directly instead of through a drag gesture, followed by
		// settling or waiting for the request they send.
		pl.onPullDownToRefresh(pl);
		Screens.settle();
		assertTrue(Screens.texts(list).contains("福田汽车服务中心"));
		assertFalse("a station without 保养", Screens.texts(list).contains("南山快洗店"));
		pl.onPullUpToRefresh(pl);
		// The pull-up request asks from start 10, after a first page of ten, and still carries
		// serviceitemid 55 from the icon.
		assertTrue(Screens.waitFor(() -> "10".equals(Screens.server().received("/StationAction/queryStationList.do").getJSONObject("params").getString("start"))));
		assertEquals("55", Screens.server().received("/StationAction/queryStationList.do").getJSONObject("params").getString("serviceitemid"));
	}

	/** Choosing a station on the map: the city's stations with navigation; the chosen one goes back. */
	@Test
	public void pickStationFromTheMapReturnsIt() {
		ShopSelfHelpStationAct pick = Robolectric.buildActivity(ShopSelfHelpStationAct.class).setup().get();
		Screens.settle();
		click(pick, "地图");
		MapsAct map = Screens.next(pick);
		assertTrue(Screens.waitFor(() -> Screens.texts(map).contains("福田汽车服务中心")));
		Screens.print(map);
		assertFalse(Screens.texts(map).contains("武昌汽车维修站"));
		map.findViewById(R.id.maps_orderlay_item_nav).performClick();
		// The navigation button starts an intent whose data names the same destination as the
		// detail page's route.
		assertTrue(shadowOf(map).getNextStartedActivity().getDataString().contains("destination=latlng:22.5431,114.0579"));

		map.findViewById(R.id.content_view).performClick();
		ShopSelfHelpStationDetailAct detail = Screens.next(map);
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("2人评论")));
		click(detail, "选择");
		// Choosing a station returns RESULT_STATION with the station as a JSON string extra whose
		// SERVICE_ID is 1.
		assertEquals(ShopSelfHelpStationAct.RESULT_STATION, shadowOf(detail).getResultCode());
		assertEquals(1, JSON.parseObject(shadowOf(detail).getResultIntent().getStringExtra("station")).getIntValue("SERVICE_ID"));

		click(pick, "深圳"); // the stations of another city: its map too
		assertTrue(Screens.waitFor(() -> Screens.windowTexts().contains("武汉")));
		View row = null;
		// The city list shows in a separate window, so every window root from WindowManagerGlobal
		// is searched, and the first match is kept.
		for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) row = row != null ? row : find(root, "武汉");
		((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
		assertTrue(Screens.waitFor(() -> Screens.texts(pick).contains("武昌汽车维修站")));
		click(pick, "地图");
		MapsAct wuhan = Screens.next(pick);
		assertTrue(Screens.waitFor(() -> Screens.texts(wuhan).contains("武昌汽车维修站")));
		assertFalse(Screens.texts(wuhan).contains("福田汽车服务中心"));
	}

	/** Baidu and Google coordinates: the known offset one way, and back again within a metre. */
	@Test
	public void mapsUtilConvertsCoordinatesBothWays() {
		// Encrypting is checked to 1e-6, while the round trip back is checked only to 1e-5,
		// because decrypting does not return exactly the input.
		double[] bd = MapsUtil.bd_encrypt(39.908692, 116.397477);
		assertArrayEquals(new double[] { 39.915035, 116.403850 }, bd, 1e-6);
		assertArrayEquals(new double[] { 39.908692, 116.397477 }, MapsUtil.bd_decrypt(bd[0], bd[1]), 1e-5);
		assertArrayEquals(new double[] { 22.5431, 114.0579 }, MapsUtil.bd_decrypt(22.548757, 114.064452), 1e-5);
	}

	/** Taps the clickable view that holds the text (action-bar buttons have no ids). */
	static void click(Activity a, String text) {
		// Starts at the activity's decor view, so the action bar's views are searched along with
		// the content.
		View v = find(a.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		// contentEquals compares against the CharSequence directly, so styled text matches without
		// a toString call.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
