/*
 * Maps each Chinese character to the lowercase initial of its pinyin. It encodes the character in
 * GB2312 and finds which range of BOUNDS the two-byte code falls into. ASCII, characters that do
 * not encode to two bytes, and codes outside every range pass through unchanged.
 */
package com.welriza.android.common.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母：按 GB2312 一级汉字（按拼音排序）的区位边界查表。
 */
public class PinyinUtils {
	private static final PinyinUtils instance = new PinyinUtils();

	private static final Charset GB2312 = Charset.forName("GB2312");

	// 每个声母第一个汉字的 GB2312 编码，最后一项是一级汉字的结束
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
			0xD4D1, 0xD7FA };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	public static PinyinUtils getInstance() {
		return instance;
	}

	/**
	 * 每个一级汉字换成它的拼音首字母（小写），其它字符不变，如 "奥迪A4" 得 "adA4"。
	 */
	public String getSelling(String text) {
		StringBuilder sb = new StringBuilder();
		// The text must not be null.
		for (char c : text.toCharArray()) {
			sb.append(initial(c));
		}
		return sb.toString();
	}

	private char initial(char c) {
		// ASCII passes through without encoding.
		if (c < 0x80) {
			return c;
		}
		byte[] b = String.valueOf(c).getBytes(GB2312);
		// Characters GB2312 cannot map come back as a single replacement byte, so they fail this
		// check.
		if (b.length != 2) {
			return c;
		}
		int code = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
		for (int i = 0; i < LETTERS.length(); i++) {
			// LETTERS.charAt(i) belongs to the half-open range from BOUNDS[i] up to BOUNDS[i + 1].
			// BOUNDS has one more entry than LETTERS, so i + 1 stays in bounds.
			if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
				return LETTERS.charAt(i);
			}
		}
		return c;
	}
}
