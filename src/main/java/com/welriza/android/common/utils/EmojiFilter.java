/*
 * Checks whether a string contains any emoji-range code point.
 */
package com.welriza.android.common.utils;

public class EmojiFilter {

	/**
	 * 是否含有表情符号：补充平面的符号与表情（U+1F000-U+1FAFF）、杂项符号与装饰符号（U+2600-U+27BF）、
	 * 变体选择符 U+FE0F 和零宽连接符 U+200D。
	 */
	public static boolean containsEmoji(String text) {
		// A null string counts as having no emoji.
		if (text == null) {
			return false;
		}
		// Stepping by code point keeps a surrogate pair as one value. U+1F600 is two chars, read
		// as 0x1F600, and then i advances by 2.
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F || cp == 0x200D) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}
}
