/*
 * Wraps PopupWindow with a transparent, focusable, outside-touchable setup, plus helpers that size
 * the popup from the screen and the anchor before showing it. Each show method first applies one
 * of two slide animation styles, then sets the width and height, then shows the window. The screen
 * size comes from DisplayUtils.getSizePx, with index 0 used as the width and index 1 as the
 * height.
 */
package com.welriza.android.common.widget.popupwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.welriza.android.common.R;
import com.welriza.android.common.utils.DisplayUtils;

public class MyPopupWin extends PopupWindow {
	private static final int ANIM_STYLE_SLIDEIN_UP = 1;
	private static final int ANIM_STYLE_SLIDEIN_DOWN = 2;

	public MyPopupWin(Context context) {
		super(context);

		this.setOutsideTouchable(true);
		this.setTouchable(true);

		this.setFocusable(true);

		ColorDrawable cd = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(cd);
	}

	public void showWithSlideInUp(View anchor) {
		showFullBellowAnchor(anchor, ANIM_STYLE_SLIDEIN_UP);
	}

	public void showWithSlideInDown(View anchor) {
		showFullBellowAnchor(anchor, ANIM_STYLE_SLIDEIN_DOWN);
	}

	private void showFullBellowAnchor(View anchor, int animStyle) {
		updateAnimStyle(animStyle);
		Context appCtx = anchor.getContext();
		int[] size = DisplayUtils.getSizePx(appCtx);
		this.setWidth(size[0]);

		int[] pos = new int[2];
		anchor.getLocationOnScreen(pos);
		// The height fills the space under the anchor: on a 1920 px screen, an anchor at y 200
		// that is 100 px tall gives 1620.
		int h = size[1] - pos[1] - anchor.getHeight();
		this.setHeight(h);
		this.showAsDropDown(anchor);
	}

	public void showFullUpAnchor(View anchor, int animStyle) {
		updateAnimStyle(animStyle);
		Context appCtx = anchor.getContext();
		this.setWidth(DisplayUtils.getSizePx(appCtx)[0]);
		int[] pos = new int[2];
		anchor.getLocationOnScreen(pos);
		// The height equals the anchor's distance from the top of the screen.
		int h = pos[1];
		this.setHeight(h);
		this.showAsDropDown(anchor);
	}

	public void showFullWithSlideInUp(View parent) {
		showFull(parent, ANIM_STYLE_SLIDEIN_UP);
	}

	public void showFullWithSlideInDown(View parent) {
		showFull(parent, ANIM_STYLE_SLIDEIN_DOWN);
	}

	public void showHalfWithSlideInUp(View parent) {
		int paddingBottom = 0;
		showHalfBottom(parent, ANIM_STYLE_SLIDEIN_UP, paddingBottom);
	}

	public void showHalfWithSlideInUp(View parent, int paddingBottom) {
		showHalfBottom(parent, ANIM_STYLE_SLIDEIN_UP, paddingBottom);
	}

	public void showHalfWithSlideInDown(View parent) {
		int paddingBottom = 0;
		showHalfBottom(parent, ANIM_STYLE_SLIDEIN_DOWN, paddingBottom);
	}

	public void showFull(View parent) {
		showFull(parent, -1);
	}

	private void showFull(View parent, int animStyle) {
		updateAnimStyle(animStyle);

		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);

		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void showHalfBottom(View parent, int animStyle, int paddingBottom) {
		updateAnimStyle(animStyle);
		Context appCtx = parent.getContext();
		int[] size = DisplayUtils.getSizePx(appCtx);
		this.setWidth(size[0]);
		// On a 1920 px screen with paddingBottom 0, this gives a height of 960, and the window is
		// placed centred with a y offset of 960.
		this.setHeight((size[1] / 2) - paddingBottom);
		this.showAtLocation(parent, Gravity.CENTER, 0, size[1] / 2);
	}

	private void updateAnimStyle(int animStyle) {
		// Any value other than the two constants, such as the -1 passed by showFull, leaves the
		// previously set animation style in place.
		switch (animStyle) {
		case ANIM_STYLE_SLIDEIN_UP:
			this.setAnimationStyle(R.style.common_widget_MyPopupWin_SlideInUp);
			break;
		case ANIM_STYLE_SLIDEIN_DOWN:
			this.setAnimationStyle(R.style.common_widget_MyPopupWin_SlideInDown);
			break;
		}
	}
}
