/*
 * ViewPager that turns pages on a timer. scrollTask advances one page, wraps to 0 after the last
 * page, and reposts itself every interval ms. startAutoScroll and stopAutoScroll set the running
 * flag, which onAttachedToWindow uses to resume after the view is reattached; detaching only
 * removes the pending task.
 */
package com.elsaro.app.module.common.widget.adver;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 按固定间隔自动翻到下一页的ViewPager，到最后一页后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 5000;
	private boolean running = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				int next = getCurrentItem() + 1;
				// Forward steps animate, but the jump back to 0 does not; for example, with 3
				// pages, page 2 goes to page 0 instantly.
				setCurrentItem(next < getAdapter().getCount() ? next : 0, next < getAdapter().getCount());
			}
			// Reposted even with 0 or 1 pages, so scrolling starts on its own once enough pages
			// arrive.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		// Takes effect from the next repost.
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing the task first keeps repeated starts from queueing several copies of it.
		removeCallbacks(scrollTask);
		running = true;
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		running = false;
		removeCallbacks(scrollTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
