/*
 * Tests whether a string is a whole-number literal.
 */
package com.welriza.android.common.utils;

public class StringHelper {

	/**
	 * 是否整数（可带负号），如 "12"、"-3"。
	 */
	public static boolean isNumber(String text) {
		// matches needs the whole string to fit, so "", "1.5" and "+3" are all false.
		return text != null && text.matches("-?\\d+");
	}
}
