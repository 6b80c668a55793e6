/*
 * Describes one image file for upload: its path, file name and parameter name, plus bitmaps
 * decoded lazily. getBitmap and getThumb each decode through ImageUtils.getImageThumbnail on first
 * call and reuse the result afterwards. The full bitmap passes 0,0 as limits, while the thumbnail
 * passes maxWidth and maxHeight.
 */
package com.welriza.android.common.http;

import android.graphics.Bitmap;

import com.welriza.android.common.utils.ImageUtils;

public class BitmapEntity {
	private String path;
	private String fileName;
	private String parameterName;
	private int maxWidth;
	private int maxHeight;
	private Bitmap bitmap;
	private Bitmap thumb;

	public BitmapEntity(String path, String fileName, String parameterName,
			int maxWidth, int maxHeight) {
		super();
		this.path = path;
		this.fileName = fileName;
		this.parameterName = parameterName;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	public Bitmap getBitmap() {
		// A null decode result is not cached, so the next call decodes again.
		if (bitmap == null) {
			bitmap = ImageUtils.getImageThumbnail(path, 0, 0);
		}
		return bitmap;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getThumb() {
		if (thumb == null) {
			thumb = ImageUtils.getImageThumbnail(path, maxWidth, maxHeight);
		}
		return thumb;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

}
