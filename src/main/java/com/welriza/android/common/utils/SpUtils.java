/*
 * Static shortcuts to one DBBase whose file name is fixed to PREFERENCE_NAME. The static block
 * sets that name when the class loads, before any method can run. Every method forwards to the
 * same DBBase, so all callers share one preferences file.
 */
package com.welriza.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.welriza.android.common.db.DBBase;

/**
 * 公用的 SharedPreferences 存取，文件名为 PREFERENCE_NAME。
 */
public class SpUtils {
	public static final String PREFERENCE_NAME = "SpUtils";

	/**
	 * All callers share this single instance.
	 */
	private static final DBBase db = new DBBase();

	static {
		// Must run before any accessor. Otherwise DBBase would open a file with a null name.
		db.setPREFERENCE_NAME(PREFERENCE_NAME);
	}

	public static String getString(Context context, String key) {
		return db.getString(context, key);
	}

	public static String getString(Context context, String key, String defValue) {
		return db.getString(context, key, defValue);
	}

	/**
	 * value 为 null 时删除该键。
	 */
	public static boolean putString(Context context, String key, String value) {
		return db.putString(context, key, value);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return db.getBoolean(context, key, defValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return db.putBoolean(context, key, value);
	}

	public static int getInt(Context context, String key) {
		// A missing key reads as 0.
		return db.getInt(context, key);
	}

	public static boolean putInt(Context context, String key, int value) {
		return db.putInt(context, key, value);
	}

	/**
	 * 返回 JSONObject 或 JSONArray，没有保存时为 null。
	 */
	public static Object getJson(Context context, String key) {
		return db.getJson(context, key);
	}

	public static boolean putJson(Context context, String key, Object json) {
		return db.putJson(context, key, json);
	}

	public static Bitmap getBitmap(Context context, String key) {
		return db.getBitmap(context, key);
	}

	public static boolean clearAll(Context context) {
		// Clears every key in the shared file, including those other callers stored.
		return db.clearAll(context);
	}
}
