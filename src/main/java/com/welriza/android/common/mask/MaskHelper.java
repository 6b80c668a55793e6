/*
 * Shows modal loading overlays, keyed by context so repeated calls for one screen reuse a single
 * dialog. Two independent kinds exist: a spinning-icon dialog kept in one map and a
 * frame-animation progress dialog kept in another. The mask calls create and show; the unmask
 * calls dismiss and forget. Back hides an overlay and notifies the optional cancel listener, but
 * leaves it in its map. For the icon dialog, an application-wide lifecycle callback also drops
 * entries when their activity is destroyed.
 */
package com.welriza.android.common.mask;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.welriza.android.common.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MaskHelper {

	/**
	 * One dialog per context; the map holds each context until unmask removes it or the activity
	 * is destroyed.
	 */
	private static Map<Context, MaskDialog> dialogMap = new HashMap<Context, MaskDialog>();

	/**
	 * Makes the callback register once, on the first Activity context that gets a mask; other
	 * contexts never register it.
	 */
	private static boolean destroyWatched = false;

	private static void watchDestroy(Context context) {
		if (destroyWatched || !(context instanceof Activity)) {
			return;
		}
		destroyWatched = true;
		((Activity) context).getApplication().registerActivityLifecycleCallbacks(
				new Application.ActivityLifecycleCallbacks() {
					public void onActivityDestroyed(Activity activity) {
						// Drops the entry without dismissing it; only the icon dialog map is
						// cleared here.
						dialogMap.remove(activity);
					}
					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					}
					public void onActivityStarted(Activity activity) {
					}
					public void onActivityResumed(Activity activity) {
					}
					public void onActivityPaused(Activity activity) {
					}
					public void onActivityStopped(Activity activity) {
					}
					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					}
				});
	}

	public static void mask(Context context,
			OnMaskCancelListener onMaskCancelListener) {
		mask(context, "请稍候…", onMaskCancelListener);
	}

	public static void mask(Context context) {
		mask(context, "请稍候…", null);
	}

	public static void mask(Context context, String text) {
		mask(context, text, null);
	}

	public static void mask(Context context, String text,
			OnMaskCancelListener onMaskCancelListener) {
		// An existing dialog is reused as it is, so new text or a new listener passed here is
		// ignored while the context already has one.
		MaskDialog maskDialog = dialogMap.get(context);
		if (maskDialog == null) {
			maskDialog = new MaskDialog(context, text);
			maskDialog.setOnMaskCancelListener(onMaskCancelListener);
			dialogMap.put(context, maskDialog);
			watchDestroy(context);
		}
		// Runs on every call, which also brings back a dialog that Back has hidden.
		maskDialog.show();
	}

	public static void unmask(Context context) {
		if (dialogMap.containsKey(context)) {
			try {
				dialogMap.get(context).dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even when dismiss throws, so the entry never stays in the map.
				dialogMap.remove(context);
			}
		}
	}

	private static Map<Context, ImageDialog> imgDialogMap = new HashMap<Context, ImageDialog>();

	public static void imgMask(Context context,
			OnMaskCancelListener onMaskCancelListener) {
		imgMask(context, "请稍候…", onMaskCancelListener);
	}

	public static void imgMask(Context context) {
		imgMask(context, "请稍候…", null);
	}

	public static void imgMask(Context context, String text) {
		imgMask(context, text, null);
	}

	public static void imgMask(Context context, String text,
			OnMaskCancelListener onMaskCancelListener) {
		// As with mask, a cached dialog keeps its first text and listener; no destroy watcher
		// clears this map.
		ImageDialog maskDialog = imgDialogMap.get(context);
		if (maskDialog == null) {
			maskDialog = new ImageDialog(context, text);
			maskDialog.setOnMaskCancelListener(onMaskCancelListener);
			imgDialogMap.put(context, maskDialog);
		}
		maskDialog.show();
	}

	public static void unImgMask(Context context) {
		if (imgDialogMap.containsKey(context)) {
			try {
				// The entry is removed only after a successful dismiss; if dismiss throws, it
				// stays and the next imgMask reuses it.
				imgDialogMap.get(context).dismiss();
				imgDialogMap.remove(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Full-screen dialog in the mask style; its view is built in onCreate, so the text given at
	 * construction is what appears.
	 */
	private static class MaskDialog extends Dialog {
		private TextView loadingText;
		private FontAwesomeText loadingImg;
		private String text;

		private OnMaskCancelListener onMaskCancelListener;

		public MaskDialog(Context context) {
			super(context, R.style.common_widget_Mask);
		}

		public MaskDialog(Context context, String text) {
			this(context);
			this.text = text;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Window features must be requested before content is added, which is why this comes
			// before addContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.requestWindowFeature(-1);
			super.onCreate(savedInstanceState);
			LinearLayout dialogView = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.com_mask, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			addContentView(dialogView, params);

			loadingText = (TextView) dialogView
					.findViewById(R.id.com_loading_text);
			loadingImg = (FontAwesomeText) dialogView
					.findViewById(R.id.com_loading_img);

			// Null or blank text hides the label and leaves only the spinner.
			if (StringUtils.isNotBlank(text)) {
				loadingText.setText(text);
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}

			loadingImg.startRotate(getContext(), true,
					FontAwesomeText.AnimationSpeed.SLOW);
			// Outside touches do not close it, so only Back or unmask end the mask.
			setCanceledOnTouchOutside(false);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed: the listener runs first, then the dialog is hidden rather than
			// dismissed, so it stays mapped and a later mask call shows it again.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (onMaskCancelListener != null) {
					onMaskCancelListener.cancel(getContext());
				}
				hide();
				return true;
			}
			return false;
		}

		public void setOnMaskCancelListener(
				OnMaskCancelListener onMaskCancelListener) {
			this.onMaskCancelListener = onMaskCancelListener;
		}
	}

	/**
	 * Progress dialog whose content is replaced by an animated image and optional text.
	 */
	private static class ImageDialog extends ProgressDialog {

		private ImageView animImg;
		private TextView textView;
		private AnimationDrawable animationDrawable;
		private String text;

		private OnMaskCancelListener onMaskCancelListener;

		public ImageDialog(Context context) {
			super(context);
			setCanceledOnTouchOutside(false);
		}

		/**
		 * Does not set the outside-touch flag itself; onCreate sets it for both constructors.
		 */
		public ImageDialog(Context context, String text) {
			super(context);
			this.text = text;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.common_imgmask);
			animImg = (ImageView) findViewById(R.id.mask_img);
			textView = (TextView) findViewById(R.id.mask_text);
			// The image's background in the layout must be an AnimationDrawable, or this cast
			// throws.
			animationDrawable = (AnimationDrawable) animImg.getBackground();
			// 点击对话框周边不销毁窗体
			setCanceledOnTouchOutside(false);
			animationDrawable.start();

			if (StringUtils.isNotBlank(text)) {
				textView.setText(text);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Same Back handling as the icon dialog: notify, hide, and stay in the map.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (onMaskCancelListener != null) {
					onMaskCancelListener.cancel(getContext());
				}
				hide();
				return true;
			}
			return false;
		}

		public void setOnMaskCancelListener(
				OnMaskCancelListener onMaskCancelListener) {
			this.onMaskCancelListener = onMaskCancelListener;
		}
	}
}
