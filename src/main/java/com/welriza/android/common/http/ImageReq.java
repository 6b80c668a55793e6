/*
 * Describes one image load into an ImageView: the URL, whether to keep the image in memory, a
 * cache key, a callback and a fallback image for failure. The fallback can be a Drawable, a Bitmap
 * or a resource id. Each setter clears the other two first, so only one form is held, and
 * getFailedBitmap turns whichever is set into a Drawable.
 */
package com.welriza.android.common.http;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片请求里
 */
public class ImageReq {
	// 请求url
	private String url;
	private ImageView view;
	/**
	 * Only needed to resolve failedResId, which happens when a resource id is the fallback that is
	 * set.
	 */
	private Context context;
	// 是否需要保持在内存中
	private boolean shouldCache = true;
	// 加载失败后的显示图片
	private Drawable failedDrawable;
	private Bitmap failedBitmap;
	private int failedResId;
	// 存入内存时使用的key
	private String cacheKey;
	private OnImagesCacheCallBack imagesCacheCallBack;

	public ImageReq(ImageView view, String url) {
		this.url = url;
		this.view = view;
	}

	public ImageView getView() {
		return view;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setView(ImageView view) {
		this.view = view;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isShouldCache() {
		return shouldCache;
	}

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	/*
	 * resourceId,drawable逻辑一致 都只记录一项数据
	 */
	@SuppressWarnings("deprecation")
	public Drawable getFailedBitmap() {
		// Checks the drawable, then the bitmap, then the resource id. A resource id that can't be
		// found is caught and yields null, as does having no fallback at all.
		try {
			if (failedDrawable != null) {
				return failedDrawable;
			} else if (failedBitmap != null) {
				// Uses the BitmapDrawable constructor without Resources, which is why the method
				// suppresses deprecation warnings.
				return new BitmapDrawable(failedBitmap);
			} else if (failedResId != 0) {
				return context.getResources().getDrawable(failedResId);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 显示失败时展示的图片
	 * 
	 * @param failedBitmap
	 */
	public void setFailedBitmap(Bitmap failedBitmap) {
		setFailedBitmap();
		this.failedBitmap = failedBitmap;
	}

	public void setFailedBitmap(Drawable failedDrawable) {
		setFailedBitmap();
		this.failedDrawable = failedDrawable;
	}

	public void setFailedBitmap(int failedResId) {
		setFailedBitmap();
		this.failedResId = failedResId;
	}

	/**
	 * Resets all three fallback forms. Setting resource id 0 afterwards leaves no fallback, since
	 * 0 counts as none.
	 */
	private void setFailedBitmap() {
		failedBitmap = null;
		failedDrawable = null;
		failedResId = 0;
	}

	/**
	 * 判断是否已经注册了加载失败的图片
	 * 
	 * @return
	 */
	public boolean isLoadFailed() {
		// True when any fallback form is set; it does not report whether a load actually failed.
		return (failedBitmap != null || failedDrawable != null || failedResId != 0);
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public OnImagesCacheCallBack getImagesCacheCallBack() {
		return imagesCacheCallBack;
	}

	public void setImagesCacheCallBack(
			OnImagesCacheCallBack imagesCacheCallBack) {
		this.imagesCacheCallBack = imagesCacheCallBack;
	}

	/**
	 * 图片回调对象
	 */
	public interface OnImagesCacheCallBack {
		void onCallBack(ImageView imageView, Bitmap bitmap);

		void onFailed();
	}
}
