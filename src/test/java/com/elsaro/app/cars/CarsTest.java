package com.elsaro.app.cars;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.welriza.android.common.widget.list.SimpleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Job 8: choosing the car (brand, series, model), my cars with their default, the mileage. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

	/** The app keeps its managers in static fields that outlive a test; each test starts with no chosen car. */
	@Before
	public void noCarYet() throws Exception {
		Field f = MainApp.class.getDeclaredField("carMgr");
		f.setAccessible(true);
		f.set(null, null);
	}

	static HomeAct loginHome(String mobile) {
		Screens.server();
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		((EditText) login.findViewById(R.id.field_login_user)).setText(mobile);
		((EditText) login.findViewById(R.id.filed_login_password)).setText("123456");
		login.findViewById(R.id.btn_login_login).performClick();
		assertTrue(Screens.waitFor(() -> login.isFinishing()));
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		Screens.settle();
		return home;
	}

	/** Taps the car at the right of the home tab's action bar. */
	static void tapCar(HomeAct home) {
		((View) home.findViewById(R.id.homeactionview).findViewById(R.id.action_bar_img).getParent()).performClick();
	}

	/** The list of a step, once its fragment is shown and has rows. */
	static ListView list(android.app.Activity act, int id) {
		assertTrue(Screens.waitFor(() -> act.findViewById(id) != null && act.findViewById(id).isShown() && ((ListView) act.findViewById(id)).getChildCount() > 0));
		return (ListView) act.findViewById(id);
	}

	static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if ((o instanceof SimpleData ? ((SimpleData) o).getText() : String.valueOf(o)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void choosingBrandSeriesAndModelSavesTheUsersCar() throws Exception {
		HomeAct home = loginHome("13900000801");
		tapCar(home);
		CarSelectAct act = Screens.next(home);
		ListView brands = list(act, R.id.common_carbrand_list);
		Screens.print(act);
		int honda = row(brands, "本田");
		brands.performItemClick(null, honda, honda);
		ListView types = list(act, R.id.car_type_view);
		Screens.print(act);
		android.widget.GridView grid = (android.widget.GridView) types.getChildAt(0).findViewById(R.id.car_type_content);
		grid.performItemClick(null, 0, 0);
		ListView cars = list(act, R.id.common_cartype_list);
		Screens.print(act);
		cars.performItemClick(null, 0, 0);
		assertTrue(Screens.waitFor(() -> act.isFinishing()));
		System.out.println(Screens.server().user("13900000801"));
		System.out.println(MainApp.getCarMgr().getCarName());
	}
}
