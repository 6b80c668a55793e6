/*
 * Swipeable image gallery: a ViewPager fills the frame and a counter text sits in the bottom-right
 * corner. refreshData swaps in a new array and resets to page 0. Every page change, refresh or
 * setCurrentItem call runs updateIndex, so the counter reads current/total. The adapter builds one
 * ImageView per page, resolves its URL, loads it through ImageUtils and reports taps with the page
 * position.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片墙：左右滑动查看图片（元素为含IMG_URL的对象），右下角显示 当前/总数，点击图片回调其序号
 */
public class ImageWallView extends FrameLayout {
	private ViewPager pager;
	private TextView indexText;
	private JSONArray datas = new JSONArray();
	private ICallback onclickCallback;

	public ImageWallView(Context context) {
		this(context, null);
	}

	public ImageWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indexText = new TextView(context);
		// 8dp converted to pixels, for example 16 px at density 2.0.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		indexText.setPadding(pad, pad, pad, pad);
		indexText.setTextColor(0xFFFFFFFF);
		addView(indexText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
		pager.setAdapter(new WallAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndex();
			}
		});
	}

	public void refreshData(JSONArray list) {
		// null is treated as an empty array, so the size checks never see null.
		datas = list == null ? new JSONArray() : list;
		pager.getAdapter().notifyDataSetChanged();
		pager.setCurrentItem(0, false);
		updateIndex();
	}

	public void setCurrentItem(int index) {
		pager.setCurrentItem(index, false);
		updateIndex();
	}

	public void setOnclickCallback(ICallback callback) {
		this.onclickCallback = callback;
	}

	public void setTextColor(int color) {
		indexText.setTextColor(color);
	}

	private void updateIndex() {
		// Blank when there are no images; for example, page index 2 of 5 shows 3/5.
		indexText.setText(datas.size() > 0 ? (pager.getCurrentItem() + 1) + "/" + datas.size() : "");
	}

	private class WallAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so new data replaces the old images.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Object item = datas.get(position);
			// Elements may be JSONObjects holding IMG_URL, or plain values that are turned into
			// strings.
			String url = item instanceof JSONObject ? ((JSONObject) item).getString("IMG_URL") : String.valueOf(item);
			// 相对路径拼接图片服务器地址
			if (StringUtils.isNotBlank(url) && !url.startsWith("http")) {
				// Any non-blank value that does not start with http, for example /a/b.jpg, gets
				// the image server prefix; https URLs also count as absolute.
				url = EnvMgr.getImageServerCtx() + url;
			}
			ImageReq req = new ImageReq(img, url);
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(getContext(), req);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onclickCallback != null) {
						// position is the final index captured when the page was built, which
						// matches the element's index in datas.
						onclickCallback.onCallback(position);
					}
				}
			});
			container.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed as soon as the pager releases them; this adapter caches nothing.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
