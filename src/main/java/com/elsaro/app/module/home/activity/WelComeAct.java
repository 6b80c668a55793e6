/*
 * Shows the first-run intro pager. initAct builds one full-screen page per drawable id, and the
 * adapter adds a matching indicator dot for each page. Page changes update the dots and show the
 * entry button only on the last page. The button marks the app visited and opens HomeAct, while
 * the first press of the back key is consumed.
 */
package com.elsaro.app.module.home.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.LogMgr;

import java.util.ArrayList;

public class WelComeAct extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private ViewPager myViewPager;
	private MyPagerAdapter myPagerAdapter;
	private LinearLayout navigations;
	private View btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct();
	}

	private void initAct() {
		setContentView(R.layout.home_welcome);
		myViewPager = (ViewPager) findViewById(R.id.home_welcome_viewpager);
		btn = findViewById(R.id.home_welcome_btn);
		btn.setOnClickListener(this);

		ArrayList<View> views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Pages follow ids, and colors is read at the same index, so it needs at least as many
		// entries as ids. Here the single page takes the first color.
		int[] ids = new int[] { R.drawable.welcome_cch};
		String[] colors = { "#ec5f17", "#6d6d6d", "#3598dc", "#3598dc"};

		
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			String color = colors[i];
			FrameLayout fl=new FrameLayout(this);
			View v=new View(this);
			v.setBackgroundResource(id);
			FrameLayout.LayoutParams pm=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// The frame color shows wherever the page drawable does not cover it.
			fl.setBackgroundColor(Color.parseColor(color));
			fl.addView(v,pm);
			views.add(fl);
		}

		// Must be set before the adapter is created, because the adapter's constructor adds dots
		// into this layout.
		navigations = (LinearLayout) findViewById(R.id.navigation);
		myPagerAdapter = new MyPagerAdapter(views);
		myViewPager.setAdapter(myPagerAdapter);
		myViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		String module = "欢迎页";
		LogMgr.logClientInfo(this, module, "destory", false, null);
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updatePoint(position);
	}

	private class MyPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<View> views) {
			this.views = views;
			// Dots are created and dot 0 is marked before any swipe. With a single page, the entry
			// button shows at once.
			addPointView(views.size());
			updatePoint(0);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns each page view as its own key, so identity comparison
			// matches them.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

	}
	
	/**
	 * 更新指示点
	 * @param position
	 */
	private void updatePoint(int position) {
		// Example with 3 dots and position 2: dot 2 gets the chosen drawable, the others get the
		// normal one, and the button is shown.
		for (int i = 0; i < navigations.getChildCount(); i++) {
			if (i == position) {
				navigations.getChildAt(i).setBackgroundResource(
						R.drawable.common_advert_circle_chose);
			} else {
				navigations.getChildAt(i).setBackgroundResource(
						R.drawable.common_advert_circle_normal);
			}
			if (position == navigations.getChildCount() - 1) {
				btn.setVisibility(View.VISIBLE);
			}else {
				btn.setVisibility(View.GONE);
			}
		}
	}
	
	private void addPointView(int lenght) {
		for (int i = 0; i < lenght; i++) {
			View v=new View(this);
			// Sizes and margins are raw pixels, not dp.
			android.widget.LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(15,15);
			lp.setMargins(4, 5, 4, 5);
			v.setLayoutParams(lp);
			navigations.addView(v);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is consumed; held-key repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 屏蔽返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == btn) {
			if (!MainApp.setVisited()) {
				MainApp.setVisited();
			}
			// Opens HomeAct through ActivityHelper.replaceAct once the button is tapped.
			ActivityHelper.replaceAct(this, HomeAct.class, null);
		}
		
	}
}
