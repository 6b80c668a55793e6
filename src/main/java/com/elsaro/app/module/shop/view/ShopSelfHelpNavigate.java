/*
 * Draws the self-help header, whose center button opens a mileage dialog and runs a timed
 * detection animation. Tapping the button shows the reused SelfHelpInKmview dialog, and its button
 * callback passes the entered mileage to detectionAnima. detectionAnima notifies kmCallback and
 * scanCallback, slides the layout down, counts from 0 to 100 percent while a scan icon rotates,
 * then shows the mileage and slides back up. slideAnima moves the layout by animating its top
 * margin, and at the same time sizeAnima scales and repositions the center button.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.animation.PropertyValuesHolder;
import com.actionbarsherlock.internal.nineoldandroids.animation.TypeEvaluator;
import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.elsaro.app.R;
import com.elsaro.app.module.common.view.SelfHelpInKmview;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.DisplayUtils;

public class ShopSelfHelpNavigate extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {

	private Context context;
	private DialogReq dialogReq;
	private SelfHelpInKmview dlg;
	private View mianLayout, checkLayout, againView;
	private TextView scanBack, checkText, checkhint, kmText;
	/**
	 * AnimationTime drives the 500 ms button resize and, times five, the 2500 ms percentage count.
	 * upAnimaTime is the slide duration.
	 */
	private int AnimationTime = 500, upAnimaTime = 500;
	/**
	 * Pixel sizes converted once from dp in init: the layout height (188), the slide distance
	 * (92), and the center button's full (152) and shrunken (125) sizes.
	 */
	private int navigateHeight, navigateScaleHeight, scanViewMax,
			scanViewMin;
	private FrameLayout imgCenter;
	private ICallback scanCallback, kmCallback;

	public ShopSelfHelpNavigate(Context context) {
		this(context, null);
	}

	public ShopSelfHelpNavigate(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		setClickable(true);
		LayoutInflater.from(getContext()).inflate(
				R.layout.shop_self_help_navigate, this, true);
		navigateHeight = DisplayUtils.dip2px(context, 188);
		navigateScaleHeight = DisplayUtils.dip2px(context, 92);
		scanViewMax = DisplayUtils.dip2px(context, 152);
		scanViewMin = DisplayUtils.dip2px(context, 125);
		mianLayout = findViewById(R.id.selfhelp_navigate_layout);
		checkText = (TextView) findViewById(R.id.selfhelp_detection_text);
		scanBack = (TextView) findViewById(R.id.selfhelp_scan);
		checkhint = (TextView) findViewById(R.id.selfhelp_detection_hint);
		checkLayout = findViewById(R.id.selfhelp_detection_text_latout);
		kmText = (TextView) findViewById(R.id.selfhelp_detection_km);
		againView = findViewById(R.id.selfhelp_detection_again_latout);
		imgCenter = (FrameLayout) findViewById(R.id.i2);
		imgCenter.setOnClickListener(this);
		imgCenter.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == imgCenter) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				checkhint
						.setBackgroundResource(R.drawable.selfhelp_detection_up);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				checkhint
						.setBackgroundResource(R.drawable.selfhelp_detection_down);
			}
		}
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// pressed and released hint backgrounds are swapped.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == imgCenter) {
			shoeInKmDialog();
		}
	}

	public ICallback getScanCallback() {
		return scanCallback;
	}

	public void setScanCallback(ICallback scanCallback) {
		this.scanCallback = scanCallback;
	}

	public void setKmCallback(ICallback kmCallback) {
		this.kmCallback = kmCallback;
	}

	/**
	 * The dialog view and its DialogReq are built on first use and reused on later taps.
	 */
	public void shoeInKmDialog() {
		if (dlg == null) {
			dlg = new SelfHelpInKmview(context);
			dlg.setBtnCallback(new ICallback() {
				@Override
				public void onCallback(Object... objects) {
					// Runs only once the dialog has been shown, and by then dialogReq has been
					// assigned below, so the dismiss call comes after detectionAnima has started.
					detectionAnima((String) objects[0]);
					dialogReq.dismiss();

				}
			});
		}
		if (dialogReq == null) {
			dialogReq = new DialogReq(dlg);
			dialogReq.setClickBackgroundClose(true);
		}
		DialogUtils.showDialog(context, dialogReq);
	}

	public void dismissDialog() {
		if (dialogReq != null) {
			dialogReq.dismiss();
		}
	}

	public void upMove() {
		slideAnima(mianLayout, -navigateScaleHeight);
	}

	public void downMove() {
		slideAnima(mianLayout, navigateScaleHeight);
	}

	public void detectionAnima(final String km) {
		// A null or empty mileage does nothing: no callbacks, no slide and no animation.
		if (km == null || km.isEmpty()) {
			return;
		}
		if(kmCallback!=null) {
			kmCallback.onCallback(km);
		}
		// kmCallback receives the mileage before the slide starts, and scanCallback is notified
		// with no arguments after the slide begins.
		downMove();
		if (scanCallback != null)
			scanCallback.onCallback(null);
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		scanBack.setAnimation(operatingAnim);
		scanBack.setVisibility(VISIBLE);
		checkhint.setVisibility(GONE);
		againView.setVisibility(GONE);
		ValueAnimator valueAnimator = new ValueAnimator();
		// The evaluator ignores the start and end values and returns fraction times 100,
		// truncated. With the linear interpolator the text counts from 0% to 100% over 2500 ms;
		// for example, halfway through it shows 50%.
		valueAnimator.setDuration(AnimationTime * 5);
		valueAnimator.setIntValues(0, 100);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setEvaluator(new TypeEvaluator<Integer>() {

			@Override
			public Integer evaluate(float fraction, Integer startValue,
					Integer endValue) {
				return (int) (fraction * 100);
			}
		});
		valueAnimator.start();
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int retract = (Integer) animation.getAnimatedValue();
				checkText.setText(retract + "%");
			}

		});

		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end the rotation is stopped and hidden, the entered mileage and the retry
				// view are shown, and the layout slides back up.
				scanBack.clearAnimation();
				scanBack.setVisibility(GONE);
				kmText.setText(km);
				againView.setVisibility(VISIBLE);
				upMove();

			}
		});
	}

	/**
	 * Animates the view's top margin from its current top towards a target. Results are clamped to
	 * at most 0, so the layout only ever sits at or above its normal position.
	 */
	private void slideAnima(final View view, int endH) {

		final int top = view.getTop();

		// skip when already moved in the requested direction
		if ((top < 0 && endH < 0) || (top > 0 && endH > 0))
			return;

		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setDuration(upAnimaTime);
		valueAnimator.setIntValues(top, endH);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setEvaluator(new TypeEvaluator<Integer>() {

			@Override
			public Integer evaluate(float fraction, Integer startValue,
					Integer endValue) {
				// Adds endValue times fraction to the start value instead of interpolating between
				// them. With a slide distance of 184 px, downMove from top -184 gives -92 at the
				// halfway point and 0 at the end. upMove from top 0 gives -92 at the halfway point
				// and -184 at the end. A downMove from top 0 stays at 0 after clamping.
				int retract = (int) (endValue * fraction) + startValue;
				if (retract > 0) {
					retract = 0;
				}
				return retract;
			}
		});
		// Sliding down restores the button to full scale with y = (188 - 152) / 2 = 18 dp, which
		// centers the 152 dp button in the 188 dp layout. Sliding up scales it by 125/152, about
		// 0.82, and sets y to 188 - 125 - 20 = 43 dp, all in pixels after conversion. The resize
		// runs even when the margin change leaves the layout where it is.
		if (endH > 0) {
			sizeAnima(imgCenter, 1f, (navigateHeight - scanViewMax) / 2);
		} else if (endH < 0) {
			sizeAnima(imgCenter, (float) scanViewMin / scanViewMax,
					navigateHeight - scanViewMin
							- DisplayUtils.dip2px(context, 20));
		}

		valueAnimator.start();
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int retract = (Integer) animation.getAnimatedValue();
				// New layout params on each frame keep the height fixed at navigateHeight and put
				// the animated value in topMargin. Any other params the view had are replaced.
				LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				p.height = navigateHeight;

				p.topMargin = retract;
				view.setLayoutParams(p);
			}
		});

	}

	/**
	 * Animates the y, scaleX and scaleY properties together over AnimationTime. y is an absolute
	 * position within the parent, not an offset.
	 */
	private void sizeAnima(View view, float size, float y) {
		Animator anima;
		PropertyValuesHolder aY = PropertyValuesHolder.ofFloat("y", y);
		PropertyValuesHolder aW = PropertyValuesHolder.ofFloat("scaleX", size);
		PropertyValuesHolder aH = PropertyValuesHolder.ofFloat("scaleY", size);
		anima = ObjectAnimator.ofPropertyValuesHolder(view, aY, aW, aH);
		anima.setDuration(AnimationTime);
		anima.start();
	}
}
