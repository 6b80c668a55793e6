/*
 * Wraps a single full-size SelfHelpDetectionView and forwards data, refresh, error-callback and
 * mask calls to it, while watching every touch that passes through to detect two gestures. A steep
 * upward drag fires upCallback and a fast downward fling fires downCallback, after which the event
 * is still dispatched normally. ViewPagerScroller is a Scroller that forces a fixed scroll
 * duration and can be installed into a ViewPager by reflection.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alibaba.fastjson.JSONArray;
import com.elsaro.app.manager.LogMgr;
import com.welriza.android.common.develop.ICallback;

import java.lang.reflect.Field;

public class ShopSelfHelpBody extends FrameLayout {

	private SelfHelpDetectionView selfHelpDetectionView;
	/**
	 * Default duration in milliseconds, copied into each ViewPagerScroller when it is constructed.
	 */
	private int scrollDuration = 1000;
	/**
	 * Minimum downward release velocity, in pixels per second, that triggers downCallback.
	 */
	private int velocity = 5000;
	private Context context;
	private ICallback upCallback, downCallback;
	private float downX, downY;
	private double redian;

	public ShopSelfHelpBody(Context context) {
		this(context, null);
	}

	public ShopSelfHelpBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		selfHelpDetectionView = new SelfHelpDetectionView(context);
		
        LogMgr.getInstance(getContext()).logClientInfo("自助保养");  
		addView(selfHelpDetectionView, params);
	}

	public void refreshData(String mileage) {
		selfHelpDetectionView.refreshData(mileage);
	}
	public void setErrorCallback(ICallback errorCallback) {
		selfHelpDetectionView.setErrorCallback(errorCallback);
	}

	public void maskAnima() {
		selfHelpDetectionView.maskAnima();
	}

	/**
	 * Both startScroll overrides ignore any duration they are given and use mScrollDuration, so
	 * scrolls run for a fixed time.
	 */
	class ViewPagerScroller extends Scroller {
		private int mScrollDuration;

		public ViewPagerScroller(Context context) {
			super(context);
			mScrollDuration = scrollDuration;
		}

		public ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
			mScrollDuration = scrollDuration;
		}

		@SuppressLint("NewApi")
		public ViewPagerScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
			mScrollDuration = scrollDuration;
		}

		public void setScrollDuration(int duration) {
			this.mScrollDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {

			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}

		/**
		 * Replaces ViewPager's private mScroller field with this instance so its scrolls use the
		 * fixed duration. If the field cannot be found or set, the stack trace is printed and the
		 * pager keeps its own scroller.
		 */
		public void initViewPagerScroll(ViewPager viewPager) {
			try {
				Field mScroller = ViewPager.class
						.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				mScroller.set(viewPager, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ======移动事件
	private float mLastMotionY;
	private VelocityTracker mVelocityTracker;
	private int mPointerId;

	public void setDatas(JSONArray datas) {
		selfHelpDetectionView.setDatas(datas);
	}

	/**
	 * Reports the child's isLoad flag.
	 */
	public boolean idLoadData() {
		return selfHelpDetectionView.isLoad;
	}

	public void setUpCallback(ICallback upCallback) {
		this.upCallback = upCallback;
	}

	public void setDownCallback(ICallback downCallback) {
		this.downCallback = downCallback;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			downX = x;
			downY = y;
			// Records the first pointer's id so the release velocity is read for the finger that
			// started the gesture.
			mPointerId = ev.getPointerId(0);
			// Lets this layout's own onTouchEvent see the down event. Its result is ignored and
			// the event is still dispatched below.
			super.onTouchEvent(ev);
			// The tracker is created on the first down event and kept for later gestures. Only
			// that first down event is added here.
			if (mVelocityTracker == null) {
				// Retrieve a new VelocityTracker object to watch the velocity
				// of a motion.
				mVelocityTracker = VelocityTracker.obtain();
				// Add a user's movement to the tracker.
				mVelocityTracker.addMovement(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Angle of the drag from the horizontal, measured from the down point. Example: dx 50
			// and dy 200 give atan(4), about 76 degrees. With no horizontal movement the ratio is
			// infinite and the angle is 90 degrees.
			redian = Math.toDegrees(Math.atan(Math.abs(y - downY)
					/ Math.abs(x - downX)));
			// Fires when the finger is more than 150 px above where it went down and the drag is
			// steeper than 60 degrees. It fires on every move event that meets this test, not once
			// per gesture.
			if ((int) (mLastMotionY - y) > 150 && redian > 60) {
				if (upCallback != null) {
					upCallback.onCallback(null);
				}
			}
			if (mVelocityTracker != null) {
				// Add a user's movement to the tracker.
				mVelocityTracker.addMovement(ev);
			}
			break;

		case MotionEvent.ACTION_UP:
			int velocityY = 0;
			if (mVelocityTracker != null) {
				// Add a user's movement to the tracker.
				mVelocityTracker.addMovement(ev);
				// Compute the current velocity in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				// Return the velocity of a touch pointer, in pixels per second.
				velocityY = (int) mVelocityTracker.getYVelocity(mPointerId);
			}
			// A positive Y velocity means downward movement. Only releases faster than velocity
			// (5000 px/s) call downCallback.
			if (velocityY > velocity) {
				if (downCallback != null) {
					downCallback.onCallback(null);
				}
			}
			break;
		}

		// Gestures are only observed here and never consumed, so every event continues through the
		// normal dispatch.
		return super.dispatchTouchEvent(ev);
	}
}
