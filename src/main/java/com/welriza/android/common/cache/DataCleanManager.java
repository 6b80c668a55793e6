/*
 * Empties the app's internal cache directory, or its external one when external storage is
 * mounted. Each call removes everything inside the directory but keeps the directory itself.
 */
package com.welriza.android.common.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用的缓存目录。
 */
public class DataCleanManager {

	public static void trimCache(Context context) {
		deleteChildren(context.getCacheDir());
	}

	/**
	 * SD 卡已挂载时清除外部缓存目录。
	 */
	public static void trimExternalCache(Context context) {
		// The external cache is only touched when storage is mounted. Otherwise the directory may
		// be unavailable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteChildren(context.getExternalCacheDir());
		}
	}

	private static void deleteChildren(File dir) {
		// A null directory, a plain file and an unreadable directory all yield null here, and that
		// ends the recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children go first, so a directory is already empty when its own delete runs. Failed
			// deletes are ignored.
			deleteChildren(f);
			f.delete();
		}
	}
}
