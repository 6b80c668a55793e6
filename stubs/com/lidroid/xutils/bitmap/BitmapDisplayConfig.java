// Stand-in for xUtils (com.lidroid.xutils, not served): how a loaded image is decoded and what shows on failure.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	private Drawable loadFailedDrawable;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public BitmapDisplayConfig cloneNew() {
		BitmapDisplayConfig c = new BitmapDisplayConfig();
		c.bitmapConfig = bitmapConfig;
		c.loadFailedDrawable = loadFailedDrawable;
		return c;
	}
}
