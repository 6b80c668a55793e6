/*
 * Toggles the soft keyboard and converts a bitmap to PNG bytes.
 */
package com.welriza.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;

public class Utils {

	/**
	 * 软键盘显示时隐藏，隐藏时显示。
	 */
	public static void toggleSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Passing 0 as the show flag shows the keyboard. HIDE_NOT_ALWAYS hides it unless it was
		// forced open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 图片转 PNG 字节，needRecycle 时随后回收图片。
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value of 100.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			// recycle comes after compress because a recycled bitmap can no longer be drawn or
			// compressed.
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
