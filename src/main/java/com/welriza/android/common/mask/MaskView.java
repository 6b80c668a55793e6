/*
 * Inline loading view that inflates the mask layout into itself and starts the slow spinner with
 * fixed text as soon as it is built. Its only constructor takes an attribute set, the one Android
 * uses when inflating the view from a layout.
 */
package com.welriza.android.common.mask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.welriza.android.common.R;

public class MaskView extends FrameLayout {

	private TextView loadingText;
	private FontAwesomeText loadingImg;

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.com_mask, this, true);
		loadingText = (TextView) findViewById(R.id.com_loading_text);
		loadingImg = (FontAwesomeText) findViewById(R.id.com_loading_img);
		loadingText.setText("加载中...");
		loadingImg.startRotate(getContext(), true, FontAwesomeText.AnimationSpeed.SLOW);
	}

}
