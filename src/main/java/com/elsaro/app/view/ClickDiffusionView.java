/*
 * Draws a ripple circle that spreads from the touch point until it covers the whole view, then
 * fades it out. A down touch far enough from the last one starts a runnable that every 20 ms adds
 * speed to the radius and sends the value through the handler as the message's what field; the
 * handler sets the circle's radius on the main thread. A negative what ends the ripple: close runs
 * the click callback, fades the circle and clears isStart. Touches are always passed on to
 * children.
 */
package com.elsaro.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welriza.android.common.develop.ICallback;

public class ClickDiffusionView extends RelativeLayout {
	private long time = 20;// 定时器执行的间隔时间
	private float radius;
	private int width;
	private int height;
	private int curRadius = 0;// 当前扩散半径
	private int speed = 10;// 速度
	/**
	 * Child view sized to this layout by setLayout, so a circle centred anywhere inside it can be
	 * drawn.
	 */
	private circleView background;
	private Handler handler;
	/**
	 * Guards diffusion so that only one ripple runs at a time; it is cleared only when the
	 * fade-out ends.
	 */
	private boolean isStart;// 是否开始执行
	private MyRunnable runnable;// 定时器
	/**
	 * The start value lies more than 5 px from any non-negative touch coordinate, so the first
	 * press always passes the filter; close resets it the same way.
	 */
	private float downX = -20;// 上次按下的位置,用于过滤相近的重复按下
	private float downY = -20;// 同上
	private int color;
	private Context context;
	private ICallback clickCallback;

	

	/**
	 * die lets a newer ripple stop an older runnable: at its next run the old one sends -1 instead
	 * of posting itself again.
	 */
	abstract class MyRunnable implements Runnable {
		public boolean die = false;

		@Override
		public abstract void run();
	}

	class circleView extends TextView {
		private Paint paint = new Paint();
		private float x;
		private float y;
		private float r;

		public circleView(Context context) {
			super(context);
			// Uses the outer color at creation; later changes reach the paint only through
			// setColor.
			paint.setColor(color);
		}

		public void setXY(float x, float y) {
			this.x = x;
			this.y = y;
			// Each new centre starts at radius 0 so no stale circle is drawn before the first
			// tick.
			r = 0;
		}

		public void setR(float r) {
			this.r = r;
			invalidate();
		}

		public void setColor(int color0) {
			paint.setColor(color0);
		}

		public float getR() {
			return r;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawCircle(x, y, r, paint);
		}

	}

	public ClickDiffusionView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ClickDiffusionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public void setColor(int color0) {
		color = color0;
		background.setColor(color);
	}


	private void init() {
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		this.color = 0xFFFAFAF7;
		background = new circleView(context);

		addView(background);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The runnable sends -1 to signal the end; non-negative values are the radius in
				// pixels.
				if (msg.what < 0) {
					close();
					downX = -20;
					downY = -20;
				} else {
					background.setR(msg.what);
				}
			};
		};

	}

	public void onWindowFocusChanged(boolean has) {
		super.onWindowFocusChanged(has);
		if (has) {
			width = getWidth();
			height = getHeight();
			// Fallback radius is the full diagonal; diffusion replaces it with the distance to the
			// farthest corner from the touch.
			radius = (float) Math.sqrt(width * width + height * height);
		}

	}

	private void close() {
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(100);

		// The callback fires when the fade starts, not after it ends.
		if (clickCallback != null)
			clickCallback.onCallback(null);

		background.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isStart = false;
				background.setVisibility(View.GONE);
			}
		});
	}

	private void setLayout() {
		RelativeLayout.LayoutParams rl = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.width = getWidth();
		rl.height = getHeight();
		background.setLayoutParams(rl);
	}

	@SuppressLint("NewApi")
	private void diffusion(final float X, final float Y) {
		if (!isStart) {
			isStart = true;
			// Restores full opacity before each ripple.
			background.setAlpha(1);

			width = getWidth();
			height = getHeight();

			// Distance from the touch to the farther side edge; e.g. width 200 and X 50 gives 150,
			// height 100 and Y 80 gives 80, so radius is sqrt(150²+80²) = 170, reached in 17 ticks
			// of 10 px, about 340 ms.
			float x = Math.max(Math.abs(width - X), X);
			float y = Math.max(Math.abs(height - Y), Y);

			radius = (float) Math.sqrt(x * x + y * y);

			setLayout();

			background.setVisibility(View.VISIBLE);

			background.setXY(X, Y);
			curRadius = 0;
			if (runnable != null)
				runnable.die = true;

			runnable = new MyRunnable() {

				@Override
				public void run() {
					curRadius += speed;
					handler.sendEmptyMessage(curRadius);
					if (curRadius < radius && !die) {
						handler.postDelayed(this, time);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			};
			handler.postDelayed(runnable, time);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		int action = event.getAction();

		float X = event.getX();
		float Y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A press is ignored if it is within 5 px of the last press on either axis.
			if (Math.abs(X - downX) > 5 && Math.abs(Y - downY) > 5) {
				downX = X;
				downY = Y;

				speed = 10;

				diffusion(X, Y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the finger speeds the ripple from 10 to 15 px per tick so it finishes
			// sooner.
			speed = 15;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	public void setClickCallback(ICallback clickCallback) {
		this.clickCallback = clickCallback;
	}
}
