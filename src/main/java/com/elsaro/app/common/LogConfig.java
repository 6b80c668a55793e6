/*
 * Builds short log tags from class names and wraps Log.d and Log.e behind a debug switch. Because
 * DEBUG is a constant true, both wrappers always log.
 */
package com.elsaro.app.common;

import android.util.Log;

import java.io.Serializable;

public class LogConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	/** tag最大长度 */
	private static final int MAX_LEN = 15;
	/** 是否输出debug信息 */
	private final static boolean DEBUG = true;

	public static String getTag(Class<?> clz) {
		String name = clz.getSimpleName();
		// Names longer than 15 keep their first 13 characters plus "...", e.g.
		// "VeryLongActivityName" (20) becomes "VeryLongActiv..." (16 characters); the buffer size
		// is only its starting capacity.
		if (name.length() > MAX_LEN) {
			StringBuffer buffer = new StringBuffer(MAX_LEN);
			buffer.append(name.subSequence(0, MAX_LEN - 2));
			buffer.append("...");
			name = buffer.toString();
		}
		return name;
	}

	/** 判断是否debug模式 */
	public static boolean isDebug() {
		return DEBUG;
	}

	/** 仅在开发环境输出debug信息 */
	public static void d(String tag, String msg) {
		if (isDebug()) {
			Log.d(tag, msg);
		}
	}

	/** 错误信息 */
	public static void e(String tag, String msg) {
		if (isDebug()) {
			Log.e(tag, msg);
		}
	}
}
