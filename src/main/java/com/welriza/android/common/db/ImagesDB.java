/*
 * Lazily creates one shared DBBase store and sets its preference name to "ImagesDB" on first
 * access.
 */
package com.welriza.android.common.db;

/**
 * 
 * 已经下载过的图片
 */
public class ImagesDB extends DBBase {
	private static ImagesDB instance_ = null;

	public static ImagesDB getInstance() {
		if (instance_ == null) {
			instance_ = new ImagesDB();
			instance_.setPREFERENCE_NAME("ImagesDB");
		}
		return instance_;
	}

	private ImagesDB() {
		super();
	}
}
