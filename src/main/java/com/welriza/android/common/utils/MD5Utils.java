/*
 * Hashes text with MD5 for comparison or keys.
 */
package com.welriza.android.common.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Utils {

	/**
	 * UTF-8 文本的 MD5，32位小写十六进制。
	 */
	public static String getMD5String(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, and %032x pads them back to 32 digits. Signum 1
			// keeps the value positive.
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			// The text must not be null. All failures, including NullPointerException, come out as
			// an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
