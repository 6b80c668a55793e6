/*
 * Exercises station booking, schedule cancellation and a car-wash purchase under Robolectric,
 * checking both the screens and the records held by Screens.server(). mySchedules filters the
 * server's schedules by the USER_ID of the currently logged-in phone number, so each test compares
 * a count taken before an action with the count taken after it. A booking goes through the
 * schedule view, an AlertDialog whose DatePicker is located by the generic find, and then a
 * confirmation PopupWindow read through popup(). Every test logs in or creates its user first,
 * because mySchedules reads MainApp's current user.
 */
package com.elsaro.app.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.cars.CarsTest;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.shop.ShopTest;
import com.elsaro.app.module.serviceschedule.activity.ServiceScheduleAct;
import com.elsaro.app.module.station.activity.StationCleanAct;
import com.elsaro.app.module.station.activity.StationOrderDetailAct;
import com.elsaro.app.module.station.activity.StationServiceAct;
import com.elsaro.app.module.station.activity.StationTypeListAct;
import com.welriza.android.common.widget.list.MyPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Book a station service, my schedules and cancel; car wash order and its station order detail. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * The car-wash test expects the orders of this user to carry USER_ID 910.
	 */
	private static final String USER = "13900000910";

	private static void login() {
		Screens.login(USER, "123456");
	}

	private static JSONArray mySchedules() {
		JSONArray mine = new JSONArray();
		// The phone number comes from whoever MainApp holds as logged in, so the filter follows
		// the current login rather than USER.
		int me = Screens.server().user(MainApp.getUserMgr().getUserInfo().getMobilephone()).getIntValue("USER_ID");
		for (Object s : Screens.server().schedules()) {
			// Other users' schedules are dropped, and the server's order is kept, so index before
			// is the first schedule beyond an earlier count.
			if (((JSONObject) s).getIntValue("USER_ID") == me) {
				mine.add(s);
			}
		}
		return mine;
	}

	private static PopupWindow popup() {
		// Takes the most recent PopupWindow shown anywhere in the application, not only in one
		// activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void washMenuBooksAServiceThenMySchedulesCancelIt() throws Exception {
		// This test's user comes from CarsTest.newUserPicksCar and has its own number, distinct
		// from USER.
		HomeAct home = CarsTest.newUserPicksCar("13900000911");
		// Books directly through the server action for 1 February next year, so the records screen
		// later lists two 未服务 entries; before is counted after this booking.
		Screens.call("/ServiceScheduleAction/saveServiceSchedule.do", "serviceStationId", "1", "serviceItemId", "39", "scheduleTime", (java.time.Year.now().getValue() + 1) + "-02-01 10:00:00");
		int before = mySchedules().size();
		((GridView) home.findViewById(R.id.home_icon_grid)).getChildAt(1).findViewById(R.id.menu_item_img).performClick();
		StationTypeListAct list = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("南山快洗店")));
		ListView lv = ((MyPullToRefreshListView) list.findViewById(R.id.station_list_view)).getRefreshableView();
		// Position 2 is the station this test books at, and the new schedule's SERVICE_STATION_ID
		// is asserted to be 2.
		lv.performItemClick(lv, 2, 2);
		StationServiceAct service = Screens.next(list);
		assertTrue(Screens.waitFor(() -> Screens.texts(service).contains("￥25"))); // the new user pays 0.00 with the register gift's wash coupon
		Screens.print(service);

		service.findViewById(R.id.schedule_items_view).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
		// Moving one year ahead to 15 January keeps the date in the future whatever today is; the
		// time part comes from the picker, so only its format and zero seconds are checked.
		date.updateDate(date.getYear() + 1, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> mySchedules().size() == before + 1));
		JSONObject s = mySchedules().getJSONObject(before);
		assertEquals(2, s.getIntValue("SERVICE_STATION_ID"));
		assertEquals("普通洗车", s.getString("SERVICE_ITEM_NAME"));
		assertTrue(s.getString("SCHEDULE_TIME"), s.getString("SCHEDULE_TIME").matches("\\d{4}-01-15 \\d\\d:\\d\\d:00"));

		assertTrue(Screens.waitFor(() -> popup() != null));
		popup().getContentView().findViewById(R.id.dialog_left_text).performClick();   // 查看预约记录
		ServiceScheduleAct records = Screens.next(service);
		assertTrue(Screens.waitFor(() -> Screens.texts(records).contains("未服务")));
		assertTrue("both bookings listed", Screens.waitFor(() -> java.util.Collections.frequency(Screens.texts(records), "未服务") >= 2));
		Screens.print(records);
		// findViewById returns the first matching view, so only one listed booking is cancelled; a
		// STATUS of 0 on the new schedule is what the test takes as cancelled.
		records.findViewById(R.id.scheduled_service_item_cancel).performClick();
		assertTrue(Screens.waitFor(() -> Screens.texts(records).contains("已取消")));
		assertEquals(0, mySchedules().getJSONObject(before).getIntValue("STATUS"));
	}

	/** Confirming the picker as it opens (the current minute) books nothing: the server's refusal is shown; booked, 返回主页 goes home and buys nothing. */
	@Test
	public void bookingWithoutChoosingATimeIsRefusedAndGoingHomeBuysNothing() {
		login();
		// Both the schedule count and the server's order count are captured, so the test can prove
		// that neither grows.
		int before = mySchedules().size(), orders = Screens.server().orders().size();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), StationServiceAct.class);
		in.putExtra("cuid", "1");
		in.putExtra("serviceItemId", "39");
		StationServiceAct service = Screens.launch(in);
		assertTrue(Screens.waitFor(() -> Screens.texts(service).contains("支付30.00元")));
		service.findViewById(R.id.schedule_items_view).performClick();
		// Confirming the picker untouched sends the current minute; the server refuses it with a
		// toast, and the schedule count must stay the same.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> "预约时间不能早于当前时间".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(before, mySchedules().size());

		service.findViewById(R.id.schedule_items_view).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = find(picker.getWindow().getDecorView(), DatePicker.class);
		// The second attempt picks 16 January next year, which is accepted and brings up the
		// popup.
		date.updateDate(date.getYear() + 1, 0, 16);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Screens.waitFor(() -> popup() != null));
		popup().getContentView().findViewById(R.id.dialog_right_text).performClick();   // 返回主页
		// getNextStartedActivity takes the queued HomeAct start; after settling, the order count
		// must equal the one taken at the start.
		assertEquals(HomeAct.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
		Screens.settle();
		assertEquals(orders, Screens.server().orders().size());
	}

	/** Car wash: the chosen item is priced and bought; once paid, the station order shows its service code. */
	@Test
	public void carWashOrderThenStationOrderDetail() {
		login();
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("附近洗车店")));
		ShopTest.tap(home.findViewById(R.id.home_advert_list), "洗车"); // the server's advert names the car-wash station list
		StationTypeListAct list = Screens.next(home);
		assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("福田汽车服务中心")));
		ListView lv = ((MyPullToRefreshListView) list.findViewById(R.id.station_list_view)).getRefreshableView();
		// Position 1 of the station list opens the car-wash screen for that station.
		lv.performItemClick(lv, 1, 1);
		StationCleanAct wash = Screens.next(list);
		assertTrue(Screens.waitFor(() -> Screens.texts(wash).contains("精致洗车")));
		assertTrue(Screens.texts(wash).contains("未选择任何服务项"));
		ListView items = (ListView) wash.findViewById(R.id.clean_item_list);
		// Row 1 of the item list is the item priced at 68.00, the amount later checked on the
		// order.
		items.performItemClick(items.getChildAt(1), 1, 1);
		assertTrue(Screens.waitFor(() -> Screens.texts(wash).contains("支付68.00元")));
		wash.findViewById(R.id.buy_items_view).performClick();
		popup().getContentView().findViewById(R.id.dialog_right_text).performClick();   // 继续支付
		// Waits for a queued start before Screens.next, and the activity taken there is expected
		// to be PayAct.
		Activity pay = Screens.waitFor(() -> shadowOf(wash).peekNextStartedActivity() != null) ? Screens.next(wash) : null;
		JSONArray orders = Screens.server().orders();
		// The last order in the server's list is taken to be the one just created.
		JSONObject order = orders.getJSONObject(orders.size() - 1);
		assertEquals(910, order.getIntValue("USER_ID"));
		assertEquals(68.0, order.getDoubleValue("ORDER_AMOUNT"), 0.001);
		assertEquals("PayAct", pay.getClass().getSimpleName());

		// The order is marked paid on the server before the detail screen opens, and the service
		// code is read from the nested SERVICE_CODE object of the server's copy.
		Screens.server().markPaid(order.get("ORDER_ID"));
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), StationOrderDetailAct.class);
		detail.putExtra("orderId", order.getIntValue("ORDER_ID"));
		StationOrderDetailAct od = Screens.launch(detail);
		String code = Screens.server().getOrder(order.get("ORDER_ID")).getJSONObject("SERVICE_CODE").getString("SERVICE_CODE");
		assertTrue(Screens.waitFor(() -> Screens.texts(od).contains(code)));
		Screens.print(od);
		assertTrue(Screens.texts(od).contains("精致洗车"));
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
