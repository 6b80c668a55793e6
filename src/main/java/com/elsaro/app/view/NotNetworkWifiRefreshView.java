/*
 * A centred icon-and-text refresh page that starts hidden. The owner shows it and supplies the
 * reload action through setClickListener.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaro.app.R;

/**
 * 无网络时显示的刷新页面，点击由调用方（setClickListener）重新加载
 */
public class NotNetworkWifiRefreshView extends LinearLayout {
	public NotNetworkWifiRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// 30 dp of padding converted to pixels, for example 90 px at density 3.0.
		int pad = (int) (30 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.refresh_icon);
		addView(img);
		TextView text = new TextView(context);
		text.setText("网络不给力，点击屏幕刷新");
		text.setTextColor(0xFF696969);
		addView(text);
		setVisibility(GONE);
	}

	/**
	 * The icon and text are not clickable, so a tap anywhere on the page reaches this listener.
	 */
	public void setClickListener(OnClickListener listener) {
		setOnClickListener(listener);
	}
}
