/*
 * Holds the settings for one popup dialog. Once the dialog is shown, it also holds the PopupWindow
 * and DialogUtils that display it, so the caller can later dismiss it through the same object. A
 * caller builds it with the view to show and an optional view to align with, sets options, and
 * passes it to DialogUtils.showDialog, which fills in the context, helper and window.
 */
package com.welriza.android.common.request;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.welriza.android.common.R;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.utils.DialogUtils;

public class DialogReq {
	
	private Context context;
	private View showView;
	private View alignView;
	private int animationStyle;
	private PopupWindow pw;
	private boolean clickBackgroundClose = true;
	/**
	 * DialogUtils.closeDialog calls this with a null argument before the close animation starts;
	 * dismiss here does not call it.
	 */
	private ICallback CloseCallback;
	private int offX = 0;
	private int offY = 0;
	/**
	 * Defaults to false, so unless set the popup window is created non-focusable.
	 */
	private boolean focusable;
	private DialogUtils dialogUtils;
	
	public DialogReq(View showView) {
		this.showView = showView;
	}
	
	public DialogReq(View showView, View alignView) {
		this.showView = showView;
		this.alignView = alignView;
	}

	/**
	 * Dismisses at once, with no close animation and without the close callback. It does nothing
	 * until DialogUtils.createDialog has stored the window.
	 */
	public void dismiss() {
		if (pw != null) {
			pw.dismiss();
		}
	}
	
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public View getShowView() {
		return showView;
	}
	public void setShowView(View showView) {
		this.showView = showView;
	}
	public View getAlignView() {
		return alignView;
	}
	public void setAlignView(View alignView) {
		this.alignView = alignView;
	}
	/**
	 * Zero means unset, so the first read replaces it with the library's default dialog style and
	 * later reads return that stored value.
	 */
	public int getAnimationStyle() {
		if(animationStyle == 0){
			animationStyle = R.style.DialogAnimation;
		}
		return animationStyle;
	}
	public void setAnimationStyle(int animationStyle) {
		this.animationStyle = animationStyle;
	}
	public PopupWindow getPw() {
		return pw;
	}
	public void setPw(PopupWindow pw) {
		this.pw = pw;
	}
	public boolean isClickBackgroundClose() {
		return clickBackgroundClose;
	}
	public void setClickBackgroundClose(boolean clickBackgroundClose) {
		this.clickBackgroundClose = clickBackgroundClose;
	}

	public ICallback getCloseCallback() {
		return CloseCallback;
	}

	public void setCloseCallback(ICallback closeCallback) {
		CloseCallback = closeCallback;
	}

	public int getOffX() {
		return offX;
	}

	public void setOffX(int offX) {
		this.offX = offX;
	}

	public int getOffY() {
		return offY;
	}

	public void setOffY(int offY) {
		this.offY = offY;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public DialogUtils getDialogUtils() {
		return dialogUtils;
	}

	public void setDialogUtils(DialogUtils dialogUtils) {
		this.dialogUtils = dialogUtils;
	}

}
