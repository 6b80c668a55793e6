/*
 * Hosts the main screen: a bottom bar of NavImageView tabs that switches between fragments sharing
 * one container. A tap, or the start index from the launching intent, goes through setNavStyle.
 * That method restyles the old and new tabs, then calls setFragement to hide every cached fragment
 * and to show or lazily create the selected one. curIndex and fragmentMap are the shared state,
 * and a tab's index is also its fragment key. Back returns to tab 0 before a timed double press
 * exits, and onActivityResult routes results from started activities by request code.
 */
package com.elsaro.app.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nortevia.zxing.CaptureActivity;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.home.fragment.HomeFrag;
import com.elsaro.app.module.home.view.NavImageView;
import com.elsaro.app.module.membership.fragment.MemberFrag;
import com.elsaro.app.module.mine.fragment.MineHomeFrag;
import com.elsaro.app.module.shop.activity.SelfHelpSingleAct;
import com.elsaro.app.module.shop.activity.ShopSelfHelpAct;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.pojo.DeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HomeAct extends FragmentActivity implements View.OnClickListener {

	public static final int CODE_CART_CHANGE_STATION = 12;
	public static final int CODE_SEARCH = 1;
	public static final int CODE_ADDCAR = 2;

	private MineHomeFrag mineHomeFrag;

	private DeviceInfo info;

	/**
	 * Intent extras are kept so toActivity can hand them to JSMgr together with the PATH value.
	 */
	private Bundle bundle;
	private View myContentView;

	private View messageView;

	private LinearLayout navView;
	private List<NavImageView> navList;
	FragmentManager fragmentManager;

	private HomeFrag homeFrag;
	private MemberFrag memberFrag;
	/**
	 * Cache of fragments keyed by tab index; each one is added to the container once and
	 * afterwards only hidden or shown.
	 */
	private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

	/**
	 * Index of the tab currently shown; it starts at 0, which is why onCreate can pass it as the
	 * old index.
	 */
	private int curIndex;
	private int startIndex = 0;
	private String toPath;

	/**
	 * Time of the last Back press on tab 0 that showed the exit prompt; null until the first such
	 * press.
	 */
	private Date lastPressBackTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityMgr.getInstance().addActivity(this);

		bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt yields 0 when "index" is absent, so the home tab is the default.
			startIndex = bundle.getInt("index");
			toPath = bundle.getString("PATH");
		}
		setTitle(getResources().getString(R.string.app_name));

		myContentView = LayoutInflater.from(this).inflate(R.layout.home, null);
		setContentView(myContentView);
		fragmentManager = getSupportFragmentManager();

		navView = (LinearLayout) myContentView.findViewById(R.id.home_bottombar_nav);
		onNavViewCreate(navView);

		// With startIndex 0 the old and new index match, so only tab 0 is styled active before its
		// fragment is created.
		setNavStyle(curIndex, startIndex);

		toActivity();
	}

	/**
	 * 根据地址跳转界面
	 */
	private void toActivity() {
		// Nothing happens without a non-blank PATH, and any exception from JSMgr is swallowed so
		// startup continues on the home screen.
		if (StringUtils.isNotBlank(toPath)) {
			try {
				JSMgr jsMgr = new JSMgr(this);
				jsMgr.toAct(toPath, bundle);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Collects the bar's children in order, so a tab's list position equals its child position and
	 * its fragment key; every child must be a NavImageView or the cast fails.
	 */
	private void onNavViewCreate(LinearLayout parent) {
		int navCount = navView.getChildCount();
		if (navList == null) {
			navList = new ArrayList<NavImageView>();
		} else {
			// Clearing first keeps a repeated call from listing the same tabs twice.
			navList.clear();
		}
		for (int i = 0; i < navCount; i++) {
			NavImageView v = (NavImageView) navView.getChildAt(i);
			v.setClickable(true);
			v.setOnClickListener(this);
			navList.add(v);
		}
	}

	@Override
	public void onClick(View v) {

		if (v instanceof NavImageView) {
			// indexOf gives the tapped tab's position, which setNavStyle takes as the new tab
			// index.
			setNavStyle(curIndex, navList.indexOf(v));
		}
	}

	/**
	 * 底部导航设置
	 * 
	 * @param oldIdx
	 * @param idx
	 */
	public void setNavStyle(int oldIdx, int idx) {

		if (oldIdx != idx) {
			NavImageView oldV = navList.get(oldIdx);
			if (oldV != null) {
				oldV.setActiveStyle(false);
			}
		}

		NavImageView v = navList.get(idx);
		if (v != null) {
			v.setActiveStyle(true);
		}
		setFragement(idx);
	}

	/**
	 * 替换fragment
	 * 
	 * @param i
	 * @param objects
	 */
	@SuppressWarnings("rawtypes")
	private void setFragement(int i, Object... objects) {
		if (i != curIndex) {
			if (curIndex == 0) {
			} else if (curIndex == 1) {
			} else if (curIndex == 2) {
			} else if (curIndex == 3) {
			} else if (curIndex == 4) {
			}
		}
		// Every cached fragment is hidden in the same transaction before the chosen one is shown
		// or added, so only the chosen one is left visible after commit.
		FragmentTransaction tt = fragmentManager.beginTransaction();
		hideFragments(tt);
		curIndex = i;

		if (curIndex == 0) {

		} else if (curIndex == 1) {

		} else if (curIndex == 2) {

		} else if (curIndex == 3) {

		}

		// The first visit to an index creates its fragment (0 home, 1 membership, 2 mine), stores
		// it and adds it to the container; later visits only show the cached instance.
		Fragment frag = fragmentMap.get(i);
		if (frag == null) {
			switch (i) {
			case 0:
				homeFrag = new HomeFrag();
				frag = homeFrag;

				break;
			case 1:
				memberFrag = new MemberFrag();
				frag = memberFrag;
				break;
			case 2:
				mineHomeFrag = new MineHomeFrag();
				frag = mineHomeFrag;
				break;
			default:
				break;
			}
			fragmentMap.put(i, frag);
			tt.add(R.id.common_fragment_context, frag);

		} else {
			tt.show(frag);
		}

		// The chosen fragment is told it has focus after hideFragments has told every cached one,
		// itself included, that it lost focus.
		if (frag instanceof BaseFragment) {
			((BaseFragment) frag).onWindowFocusChanged(true);
		}

		tt.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		for (Fragment frag : fragmentMap.values()) {
			transaction.hide(frag);

			if (frag instanceof BaseFragment) {
				((BaseFragment) frag).onWindowFocusChanged(false);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// allowBack ends up true only when Back should close the activity.
		boolean allowBack = true;
		// Auto-repeated Back events skip this block, so allowBack stays true for them.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Fragment fragment = fragmentMap.get(curIndex);

			if (allowBack) {

				// Back on any other tab returns to the home tab instead of leaving.
				if (curIndex != 0) {
					setNavStyle(curIndex, 0);
					allowBack = false;
				} else {

					int timeout = 2000;
					String msg = "再按一次退出键退出系统";

					Date now = new Date();
					if (lastPressBackTime == null) {
						lastPressBackTime = now;
						allowBack = false;

						Toast.makeText(this, msg, timeout).show();
					} else {
						// Example: the prompt is shown at 0 ms and the next press comes at 1500
						// ms; 1500 is not over 2000, so allowBack stays true and the activity
						// finishes. A press at 2500 ms instead restarts the window and shows the
						// prompt again.
						if (now.getTime() - lastPressBackTime.getTime() > timeout) {
							lastPressBackTime = now;

							allowBack = false;
							Toast.makeText(this, msg, timeout).show();
						}
					}
				}
			}
		}
		if (allowBack) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}
		// Only Back is consumed when leaving; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This line is reached only when allowBack is false, so the press is reported as
			// unhandled and super is not called.
			return allowBack;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The outer try prints and drops any exception thrown by the handlers below.
			switch (requestCode) {
			case CODE_SEARCH:

				break;
			case CODE_CART_CHANGE_STATION:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if(bundle!=null){
						String stationStr = data.getExtras().getString("station");
						try {
							// A malformed station string only prints a stack trace.
							JSONObject.parseObject(stationStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
				break;
			case ActResult.DistrictSelectRequestCode:
				if (resultCode == ActResult.DistrictSelectResultCode) {
					String districtStr = data.getStringExtra("district");

					// The district is applied only if the home tab's fragment has already been
					// created.
					if (homeFrag != null) {

						homeFrag.setAddress(districtStr);

						homeFrag.refreshAdvert();
					}

				}
				break;
			default:
				// After a car is chosen, request code 222 opens ShopSelfHelpAct and 333 opens
				// SelfHelpSingleAct; other codes do nothing.
				if (resultCode == CarSelectAct.CAR_SELECT_RESULT) {
					switch (requestCode) {
					case 222:
						try {
							ActivityHelper.toAct(this, ShopSelfHelpAct.class, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 333:
						try {
							ActivityHelper.toAct(this, SelfHelpSingleAct.class, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				} else if (requestCode == WebviewAct.REQUESTCODE && resultCode == CaptureActivity.RESULT_CODE) {
					// 扫描结果
					String scanResult = data.getExtras().getString("result");
					// The scanned text from the "result" extra is handed to the app's QR code
					// manager.
					MainApp.getQrCodeMgr().action(scanResult);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long updateLocationTime = 0;
	/**
	 * Five minutes in milliseconds: 60 * 5 * 1000 = 300000.
	 */
	private long updateLocationTimeInterval = 60 * 5 * 1000;

	/**
	 * 定位
	 */
	private void updateLocation() {
		try {
			// updateLocationTime starts at 0, so the first call always updates; after an update at
			// time T, calls before T + 300000 ms are skipped.
			if (new Date().getTime() - updateLocationTime > updateLocationTimeInterval) {
				MainApp.getLocationMgr().updataLocation();
				updateLocationTime = new Date().getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Focus is forwarded only to the visible fragment, because the hidden ones were already
		// told they lost it.
		Fragment curFragment = fragmentMap.get(curIndex);
		if (curFragment != null && (curFragment instanceof BaseFragment)) {
			((BaseFragment) curFragment).onWindowFocusChanged(hasFocus);
		}
		if (hasFocus) {
			updateLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Pause and resume are reported to the app-wide manager; its failures are printed and
			// do not interrupt the lifecycle.
			MainApp.getUmengMgr().onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MainApp.getUmengMgr().onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
