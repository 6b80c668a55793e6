package com.elsaro.app.station;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elsaro.app.R;
import com.elsaro.app.Screens;
import com.elsaro.app.module.home.activity.HomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationExploreTest {
	@Test
	public void explore() throws Exception {
		Screens.server();
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		Screens.settle();
		Screens.print(home);
		home.findViewById(R.id.home_station_more_text).performClick();
		Activity list = Screens.next(home);
		Screens.settle();
		Screens.print(list);
		ListView lv = ((com.welriza.android.common.widget.list.MyPullToRefreshListView) list.findViewById(R.id.station_list_view)).getRefreshableView();
		System.out.println("[rows] " + lv.getAdapter().getCount());
		lv.performItemClick(lv, 1, 1);
		Activity detail = Screens.next(list);
		Screens.settle();
		Screens.print(detail);
		detail.findViewById(R.id.station_detail_more_btn).performClick();
		Screens.settle();
		Screens.print(detail);
		detail.findViewById(R.id.more_comment_view).performClick();
		Activity comments = Screens.next(detail);
		Screens.settle();
		Screens.print(comments);
		detail.findViewById(R.id.service_intruduce_view).performClick();
		Activity intro = Screens.next(detail);
		Screens.settle();
		Screens.print(intro);
		detail.findViewById(R.id.station_detail_map_view).performClick();
		System.out.println("[map] " + shadowOf(detail).getNextStartedActivity());
		detail.findViewById(R.id.station_img_view).performClick();
		Activity wall = Screens.next(detail);
		Screens.settle();
		Screens.print(wall);
	}
}
