/*
 * Wraps one SharedPreferences file. The file is named by PREFERENCE_NAME, which must be set before
 * any other call. Each accessor opens the file through sp() and writes with a synchronous commit,
 * returning whether the write succeeded. JSON objects and bitmaps are stored as strings: fastjson
 * text, and Base64 of a PNG. Their readers reverse those encodings.
 */
package com.welriza.android.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;

/**
 * 以 SharedPreferences 保存数据，文件名为 PREFERENCE_NAME（子类在 getInstance 里设置）。
 * json 以文本保存，图片以 PNG 的 base64 文本保存。
 */
public class DBBase {
	protected String PREFERENCE_NAME;

	public void setPREFERENCE_NAME(String name) {
		PREFERENCE_NAME = name;
	}

	private SharedPreferences sp(Context context) {
		// The lookup happens on every call, so a later change to PREFERENCE_NAME redirects all
		// following reads and writes.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	/**
	 * value 为 null 时删除该键。
	 */
	public boolean putString(Context context, String key, String value) {
		// commit writes to disk before returning and reports success, unlike apply.
		return sp(context).edit().putString(key, value).commit();
	}

	public boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public boolean putBoolean(Context context, String key, boolean value) {
		return sp(context).edit().putBoolean(key, value).commit();
	}

	public int getInt(Context context, String key) {
		// A missing key reads as 0, so a stored 0 cannot be told apart from an absent key.
		return sp(context).getInt(key, 0);
	}

	public boolean putInt(Context context, String key, int value) {
		return sp(context).edit().putInt(key, value).commit();
	}

	public long getLong(Context context, String key) {
		return getLong(context, key, 0);
	}

	public long getLong(Context context, String key, long defValue) {
		return sp(context).getLong(key, defValue);
	}

	public boolean putLong(Context context, String key, long value) {
		return sp(context).edit().putLong(key, value).commit();
	}

	/**
	 * 返回 JSONObject 或 JSONArray，没有保存时为 null。
	 */
	public Object getJson(Context context, String key) {
		String text = getString(context, key);
		// fastjson's parse returns a JSONObject or JSONArray for object or array text.
		return text == null ? null : JSON.parse(text);
	}

	public boolean putJson(Context context, String key, Object json) {
		// A null object stores null, which removes the key, so getJson then returns null.
		return putString(context, key, json == null ? null : JSON.toJSONString(json));
	}

	public Bitmap getBitmap(Context context, String key) {
		String text = getString(context, key);
		if (text == null) {
			return null;
		}
		byte[] data = Base64.decode(text, Base64.DEFAULT);
		// Returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public boolean putBitmap(Context context, String key, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect. The bitmap must not be
		// null.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return putString(context, key, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
	}

	public boolean clearAll(Context context) {
		// Removes every key in this one file only.
		return sp(context).edit().clear().commit();
	}
}
