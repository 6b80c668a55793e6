/*
 * Adds a one-letter index key taken from the text's pinyin: its first letter in upper case when it
 * is A to Z, and "#" otherwise or when the text is null. The key is recomputed whenever setText
 * runs, including from the superclass constructors.
 */
package com.welriza.android.common.widget.list;

import com.welriza.android.common.utils.PinyinUtils;

public class PinySimpleData extends SimpleData {
	private String sortLetters;

	public PinySimpleData() {

	}

	public PinySimpleData(String text) {
		super(text);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		if (text == null) {
			sortLetters = "#";
		} else {
			String pinyin = PinyinUtils.getInstance().getSelling(text);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				this.sortLetters = sortString.toUpperCase();
			} else {
				this.sortLetters = "#";
			}
		}
	}
	
	public void setSortLetters(String sortLetters){
		this.sortLetters = sortLetters;
	}
	
	public String getSortLetters() {
		return sortLetters;
	}

}
