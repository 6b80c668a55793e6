/*
 * Shows a pager of caller-supplied views as a looping banner, with a row of dot indicators that
 * follows the current page. setData rebuilds the dots, installs a fresh adapter and page listener,
 * and starts automatic scrolling when more than one view is given. The adapter reports many more
 * pages than there are views and maps each page back to a view by modulo, so swiping seems
 * endless. At construction, a Scroller subclass is put into the pager by reflection so that every
 * page change animates over a fixed duration.
 */
package com.elsaro.app.module.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elsaro.app.R;
import com.elsaro.app.module.common.widget.adver.AutoScrollViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告墙控件
 *
 */
public class AdvertWall extends FrameLayout {
	private AutoScrollViewPager viewPager;
	private MyAdapter adapter;
	private ViewGroup group;
	/**
	 * Index of the highlighted dot, recomputed in updatePoint from the pager's current item.
	 */
	int curIdex = 0;

	/**
	 * Auto-scroll interval in milliseconds; it is passed to the pager once in initView.
	 */
	private int scrollTime = 9000;
	private int imgCount = 0;
	/**
	 * Read when ViewPagerScroller is constructed in initView, so the scroller keeps the value this
	 * field holds at that moment.
	 */
	private int scrollDuration = 1500;// 每次滑动持续1.5秒
	
	public AdvertWall(Context context) {
		super(context);
		initView();
	}
	public AdvertWall(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.common_advert_wall, this, true);
		viewPager = (AutoScrollViewPager) findViewById(R.id.advertwall);
		group = (ViewGroup) findViewById(R.id.pointcollection);
		viewPager.setInterval(scrollTime);
		
		// Must run after the pager is found, because it replaces that pager's internal scroller.
		ViewPagerScroller viewPagerScroller = new ViewPagerScroller(getContext());
		viewPagerScroller.initViewPagerScroll(viewPager);
		
		
	}
	
	public void setData(ArrayList<View> datas) {
		setData(datas, false);
	}

	/**
	 * 设置广告页面
	 */
	public void setData(ArrayList<View> datas, boolean two) {
		// A null list is handled as empty, so no dots are added, the indicator row is made
		// invisible and auto-scroll is not started.
		if (datas == null) {
			datas = new ArrayList<View>();
		}
		// Old dots are removed first so that repeated calls do not pile up indicators.
		deletePointView();
		addPointView(datas.size(), two);
		adapter = new MyAdapter();
		adapter.setDatas(datas);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PagerListener());
		imgCount = datas.size();
		if (imgCount > 0) {
			group.setVisibility(View.VISIBLE);
			startAutoScroll();
		} else {
			group.setVisibility(View.INVISIBLE);
		}
		// Runs after the new adapter is set, so getCurrentItem reflects the new data.
		updatePoint();
	}

	/**
	 * 清除当前指示点
	 */
	private void deletePointView() {
		try {
			// 逐个移除指示点
			int size = group.getChildCount();
			for (int i = 0; i < size; i++) {
				// Index 0 is always removed because the remaining children shift down after each
				// removal.
				group.removeViewAt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加新的指示点
	 */
	private void addPointView(int lenght, boolean two) {
		// When two is set, only half as many dots are made; for example, 6 views give 3 dots, and
		// integer division turns 5 views into 2.
		if (two) {
			lenght = lenght/2;
		}
		for (int i = 0; i < lenght; i++) {
			View v = new View(getContext());
			// These sizes and margins are raw pixels, not dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(4, 5, 4, 5);
			v.setLayoutParams(lp);
			group.addView(v);
		}
	}

	/**
	 * 更新指示点
	 */
	private void updatePoint() {
		try {
			int count = group.getChildCount();
			if(count>0){
				// The pager position is folded onto the dot count; with 3 dots, page 7 highlights
				// dot 1. With no dots, curIdex keeps its previous value and the loop below does
				// nothing.
				curIdex = viewPager.getCurrentItem() % count;
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				if (i == curIdex) {
					group.getChildAt(i).setBackgroundResource(R.drawable.common_advert_circle_normal);
				} else {
					group.getChildAt(i).setBackgroundResource(R.drawable.common_advert_circle_chose);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopAutoScroll() {
		viewPager.stopAutoScroll();
	}
	public void startAutoScroll() {
		// Needs at least two views, since one view gives a single page with nothing to scroll to.
		if (imgCount > 1) {
			viewPager.startAutoScroll();
		}
	}
	
	/**
	 * Supplies pager pages by reusing the same view objects again and again instead of creating
	 * new ones.
	 */
	private class MyAdapter extends PagerAdapter {
		private List<View> images = new ArrayList<View>();

		public void setDatas(List<View> datas) {
			images = datas;
			notifyDataSetChanged();
		}

		/**
		 * destroyItem detaches nothing, so views can still be attached when their pages are
		 * requested again.
		 */
		@Override
		public void destroyItem(ViewGroup container,int position, Object object) {
			
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps a pager position to a view index; with 4 views, position 9 maps to view 1. The
			// negative check wraps any negative remainder back into range.
			int i = position % images.size();
			if (i < 0) {
				i = i + images.size();
			}
			View view = images.get(i);
			// A view can be asked for at several positions, so it is detached from its current
			// parent first; addView throws if the child already has a parent.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			container.addView(view, params);
			return view;
		}

		@Override
		public int getCount() {
			int count;
			if (images != null) {
				if (images.size() > 1) {
					// With more than one view, the page count is 20 times the view count (4 views
					// give 80 pages) to give room for looping; a single view gives exactly 1 page.
					count = images.size() * 20;
				} else {
					count = images.size();
				}
			} else {
				count = 0;
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public List<View> getImages() {
			return images;
		}

		public void setImages(List<View> images) {
			this.images = images;
		}

	}

	/**
	 * Only a page selection matters here; it moves the dot highlight.
	 */
	private class PagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			updatePoint();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	

	public int getScrollTime() {
		return scrollTime;
	}
	public void setScrollTime(int scrollTime) {
		this.scrollTime = scrollTime;
	}
	public int getScrollDuration() {
		return scrollDuration;
	}
	public void setScrollDuration(int scrollDuration) {
		this.scrollDuration = scrollDuration;
	}
	
	/**
	 * 控制viewpager滚动时间
	 *
	 */
	class ViewPagerScroller extends Scroller {
        /**
         * Fixed at construction from the outer scrollDuration; after that it changes only through
         * this class's own setScrollDuration.
         */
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
		public ViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        	super(context, interpolator, flywheel);
        	mScrollDuration = scrollDuration;
		}
        public void setScrollDuration(int duration){
            mScrollDuration = duration;
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so every scroll the pager starts, including
            // flings, runs for mScrollDuration.
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mScrollDuration);
        }
        public void initViewPagerScroll(ViewPager viewPager) {
        	try {
        		// Writes this scroller into ViewPager's private mScroller field. If the field
        		// cannot be found or set, the exception is printed and the pager keeps its default
        		// scroller.
        		Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				mScroller.set(viewPager, this);
			} catch (Exception e) {
				e.printStackTrace();
			}  
        }
    }
}
