/*
 * Formats epoch milliseconds or a Date as display text in three fixed patterns. The device's
 * default time zone is used.
 */
package com.welriza.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把毫秒时间或日期格式化成界面上显示的文字。
 */
public class DateUtils {

	/**
	 * 例：2015-06-01
	 */
	public static String getDate(long millis) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 例：2015-06-01 08:30:00
	 */
	public static String getDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 例：2015-06-01 08:30
	 */
	public static String getFormatDate(Date date) {
		// The date must not be null.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
