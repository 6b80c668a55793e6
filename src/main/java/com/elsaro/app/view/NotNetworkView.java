/*
 * A text bar that starts hidden; once its owner makes it visible, a tap opens the system wireless
 * settings.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 无网络提示条，点击打开系统网络设置
 */
public class NotNetworkView extends TextView implements View.OnClickListener {
	public NotNetworkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFFFFF3CD);
		setTextColor(0xFF696969);
		setText("当前网络不可用，请检查网络设置");
		setVisibility(GONE);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// FLAG_ACTIVITY_NEW_TASK is needed because getContext() may not be an Activity, and
		// starting an activity from a non-Activity context requires it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
