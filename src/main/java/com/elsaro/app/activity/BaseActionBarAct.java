/*
 * Base activity that sets up a custom action bar and a network banner. onCreate registers the
 * activity with ActivityMgr, styles the action bar and inflates a custom view whose left and right
 * slots are handed to overridable hooks. setContentView(int) and setContentView(View) wrap the
 * content in a layout that can show a no-network banner. Each window focus change re-checks
 * connectivity, finish() unregisters the activity, and pause/resume are forwarded to
 * MainApp.getUmengMgr().
 */
package com.elsaro.app.activity;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.view.NotNetworkView;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.manager.NetworkMgr;

public class BaseActionBarAct extends SherlockFragmentActivity {

	protected LayoutInflater myInflater;
	protected ActionBar myActionBar;

	protected FrameLayout myCustView;
	protected LinearLayout myCustLeftView;
	protected LinearLayout myCustRightView;

	protected TextView myTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the window is created with it.
		setTheme(R.style.BaseActionBarAct);
		super.onCreate(savedInstanceState);

		ActivityMgr.getInstance().addActivity(this);

		myInflater = getLayoutInflater();
		myActionBar = getSupportActionBar();

		myActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.theme_light)); // 改变背景颜色
		myActionBar.setDisplayShowHomeEnabled(false);
		myActionBar.setDisplayShowTitleEnabled(false);

		// Must run after myActionBar is assigned; the left and right hooks therefore run inside
		// onCreate, before any subclass code that follows super.onCreate.
		initCustView();
	}

	protected void initCustView() {
		// The guard makes the custom view and hook calls happen once per activity instance.
		if (myCustView == null) {
			myCustView = (FrameLayout) myInflater.inflate(R.layout.common_baseactionbar, null);
			myCustLeftView = (LinearLayout) myCustView.findViewById(R.id.common_baseactionbar_left);
			onCustLeftViewCreate(myCustLeftView);
			myCustRightView = (LinearLayout) myCustView.findViewById(R.id.common_baseactionbar_right);
			onCustRightViewCreate(myCustRightView);

			myTitleView = (TextView) myCustView.findViewById(R.id.common_baseactionbar_title);
			TextPaint textPaint = myTitleView.getPaint();
			textPaint.setFakeBoldText(true);
			myActionBar.setDisplayShowCustomEnabled(true);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			myActionBar.setCustomView(myCustView, layout);
		}
	}

	protected void onCustLeftViewCreate(LinearLayout parent) {
	}

	protected void onCustRightViewCreate(LinearLayout parent) {
	}

	@Override
	public void setTitle(int titleId) {
		// Requires initCustView to have run, since myTitleView is null before onCreate.
		myTitleView.setText(getString(titleId));
	}

	public void setTitle(String title) {
		myTitleView.setText(title);
	}

	public CharSequence getMineTitle() {
		return myTitleView.getText();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.common_baseactionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void setContentView(int resId) {
		View view = LayoutInflater.from(this).inflate(resId, null);
		super.setContentView(getView(view));
	}

	/**
	 * This overload passes the view through unwrapped, so content set this way gets no network
	 * banner.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(getView(view));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setNetworkViewShow();
	}

	private View layout;
	private NotNetworkView notNetworkView;
	/**
	 * Read only inside getView, so setShowWifiView must be called before setContentView to affect
	 * the banner.
	 */
	private boolean showWifiView = true;

	/**
	 * Each call inflates a new wrapper and replaces layout and notNetworkView. The
	 * not_network_view banner is shown only when showWifiView is true and no network is available
	 * at that moment. On any exception, the original view is returned unwrapped.
	 */
	private View getView(View view) {
		try {
			layout = LayoutInflater.from(this).inflate(R.layout.act_not_network_view, null);
			notNetworkView = (NotNetworkView) layout.findViewById(R.id.network_view);
			View hsView = layout.findViewById(R.id.not_network_view);
			if (showWifiView) {
				if (!NetworkMgr.isNetworkAvailable(this)) {
					hsView.setVisibility(View.VISIBLE);
				} else {
					hsView.setVisibility(View.GONE);
				}
			} else {
				hsView.setVisibility(View.GONE);
			}
			FrameLayout defaultView = (FrameLayout) layout.findViewById(R.id.default_view);
			defaultView.addView(view);
			return layout;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Toggles the view with id network_view on each focus change; before setContentView wraps
	 * content, notNetworkView is null and nothing changes.
	 */
	private void setNetworkViewShow() {
		try {
			if (!NetworkMgr.isNetworkAvailable(this)) {
				if (notNetworkView != null) {
					notNetworkView.setVisibility(View.VISIBLE);
				}
			} else {
				if (notNetworkView != null) {
					notNetworkView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isShowWifiView() {
		return showWifiView;
	}

	public void setShowWifiView(boolean b) {
		showWifiView = b;
	}

	@Override
	public void finish() {
		super.finish();
		// The activity is removed from ActivityMgr after the framework finish call.
		ActivityMgr.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A failure from the manager is printed and the pause continues.
		try {
			MainApp.getUmengMgr().onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MainApp.getUmengMgr().onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

}
