/*
 * Builds the about screen in code as a vertical list of two text lines: the app name with its
 * version, then the fixed introduction text.
 */
package com.elsaro.app.module.mine.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;

/**
 * 关于我们：应用版本与介绍
 */
public class MineAboutUsAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_about_us_title);
		// Starts empty so that if the package lookup fails, the version line still renders with
		// the app name and an empty version.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView version = new TextView(this);
		// The format string takes two arguments, the app name first and the version name second.
		version.setText(getString(R.string.mine_about_us_version, getString(R.string.app_name), versionName));
		layout.addView(version);
		TextView text = new TextView(this);
		text.setText(R.string.mine_about_us_text);
		layout.addView(text);
		setContentView(layout);
	}
}
