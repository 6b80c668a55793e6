/*
 * Maps a colour name to a tag background drawable id.
 */
package com.elsaro.app.util;

import com.elsaro.app.R;

/**
 * 
 * 标签背景处理类
 *
 */
public class TagUtils {

	/**
	 * 获取标签背景颜色
	 * @param color
	 * @return
	 */
	public static int getTagBackground(String color){
		// Stays 0 for null or any other string; matching is case-sensitive, so "blue" also gives
		// 0.
		int c = 0;
		if("BLUE".equals(color)){
			c = R.drawable.text_back_blue;
		}else if("GREEN".equals(color)){
			c = R.drawable.text_back_green;
		}else if("RED".equals(color)){
			c = R.drawable.text_back_red;
		}else if("YELLOW".equals(color)){
			c = R.drawable.text_back_yellow;
		}else if("BROWN".equals(color)){
			c = R.drawable.text_back_brown;
		}
		
		return c;
	}
}
