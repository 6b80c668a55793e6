/*
 * Shows a view as a full-screen popup over the current activity and closes it with animations.
 * showDialog records the context and a fresh helper on the DialogReq. createDialog then inflates a
 * wrapper layout with a background and a container, places the shown view centred or next to an
 * align view, and opens a PopupWindow anchored to the activity's root content view. Closing by
 * background tap or back key runs the request's close callback, fades the background, animates the
 * container out and only then dismisses the window. Each helper instance holds the state of one
 * dialog.
 */
package com.welriza.android.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welriza.android.common.R;
import com.welriza.android.common.request.DialogReq;

import org.apache.commons.lang3.StringUtils;

public class DialogUtils {

	private DialogReq req;
	private PopupWindow pw;
	private Context context;
	private int[] size;
	private View background;
	private RelativeLayout viewGroup;
	private View currentView;
	private View alignView;
	private View shoeView;
	private int animationStyle;

	/**
	 * The context must be an Activity, because createDialog casts it to look up the content view;
	 * a failure there is caught and shown as a toast.
	 */
	public static void showDialog(Context context, DialogReq req) {
		req.setContext(context);
		DialogUtils du = new DialogUtils();
		req.setDialogUtils(du);
		du.createDialog(req);
	}

	@SuppressLint("NewApi")
	public void createDialog(DialogReq req) {
		this.req = req;
		animationStyle = req.getAnimationStyle();
		this.context = req.getContext();
		shoeView = req.getShowView();
		alignView = req.getAlignView();
		size = DisplayUtils.getSizePx(context);
		try {
			// The first child of the activity's content frame is the popup anchor and the
			// reference for vertical placement in getLayout, so it must be set before getLayout
			// runs.
			currentView = ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0);
			// A view can have only one parent, so the shown view is detached from any earlier
			// parent before it is added to the popup container.
			removeParent(shoeView);

			View layout = getLayout();

			pw = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Offset is half the screen width left over by the shown view: a 1080 px screen and a
			// 600 px view give x = 240. If the view has not been laid out, its width reads 0 and x
			// becomes half the screen width.
			int x = ((size[0] - shoeView.getWidth()) / 2);

			req.setPw(pw);
			pw.setFocusable(req.isFocusable());
			
			pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			// The negative y offset equal to the anchor's height moves the drop-down from the
			// anchor's bottom edge up to its top, so the popup covers the content area.
			pw.showAsDropDown(currentView, x, -(currentView.getHeight()));

		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private View getLayout() {
		View layout = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);

		background = layout.findViewById(R.id.dialog_background);

		if (req.isClickBackgroundClose()) {
			backgroundClose(background);
		}

		viewGroup = (RelativeLayout) layout.findViewById(R.id.dialog_layout);

		// 监听返回键关闭对话框
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// Returning true consumes every key event while the layout has focus; only the release of
		// Back closes the dialog, so one press closes it once.
		layout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					closeDialog();
				}
				return true;
			}
		});

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (alignView != null) {
			int[] wh = new int[2];
			// Positions are window coordinates; subtracting the content view's top (ct) converts
			// the align view's top t into the container's coordinate space.
			alignView.getLocationInWindow(wh);
			int t = wh[1];
			currentView.getLocationInWindow(wh);
			int ct = wh[1];
			int viewH = ViewUtils.getViewWH2(shoeView)[1];
			int h = alignView.getHeight();
			// Below the align view by default, above it if the shown view would pass 90% of screen
			// height. Example: screen 2000 px, t = 1700, viewH = 400 gives 2100 > 1800, so y = t -
			// ct - 400; with t = 500 it goes to t - ct + h.
			if ((t + viewH) > (size[1] * 0.9)) {
				shoeView.setY(t - ct - viewH);
			} else {
				shoeView.setY((t - ct) + h);
			}
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		} else {
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}

		viewGroup.addView(shoeView, params);

		return layout;
	}

	private void removeParent(View view) {
		if (view != null) {
			ViewParent vp = view.getParent();
			if(vp != null){
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
		}
	}

	private void backgroundClose(View background) {
		if (background != null) {
			background.setClickable(true);
			background.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
				}
			});
		}
	}

	/**
	 * Does nothing before the window exists; otherwise the close callback runs first, then the
	 * exit animation starts.
	 */
	public void closeDialog() {
		if (pw != null) {
			if (req.getCloseCallback() != null) {
				req.getCloseCallback().onCallback(null);
			}

			myDismiss();
		}
	}

	private void myDismiss() {
		try {
			Animation backAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_alpha);
			// Fill-after keeps the background at its final animated state until the window is
			// dismissed.
			backAnimation.setFillAfter(true);
			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_out);

			background.startAnimation(backAnimation);
			viewGroup.startAnimation(outAnimation);

			// Window dismissal waits for the container's exit animation to end, so the window
			// stays visible while it plays.
			outAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
                public void onAnimationStart(Animation animation) {
                }

				@Override
                public void onAnimationRepeat(Animation animation) {
                }

				@Override
                public void onAnimationEnd(Animation animation) {
					pw.dismiss();
                }
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showMakeText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toasts only for a non-null result whose success flag is false (fastjson's getBooleanValue
	 * reads a missing key as false) and whose msg is non-blank.
	 */
	public static void showError(Context context, JSONObject jo) {
		if (jo != null && !jo.getBooleanValue("success")) {
			String m = jo.getString("msg");
			if (StringUtils.isNotBlank(m)) {
				DialogUtils.showMakeText(context, m);
			}

		}
	}

}
