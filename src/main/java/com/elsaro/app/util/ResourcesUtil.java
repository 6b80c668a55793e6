/*
 * Resolves a drawable resource id by name through reflection on R.drawable, falling back to the
 * launcher icon.
 */
package com.elsaro.app.util;

import com.elsaro.app.R;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

public class ResourcesUtil {

	/**
	 * 获取本地图片ID
	 * 如果没有找到默认加载app的图标 R.drawable.ic_launcher
	 * 
	 * @param pic
	 *            图片名称
	 * @return
	 */
	public static int getImageResources(String pic) {
		int i = R.drawable.ic_launcher;// 默认加载app的图标
		if (!StringUtils.isBlank(pic)) {
			Class drawable = R.drawable.class;
			try {

				Field cur = drawable.getDeclaredField(pic);

				// The argument is ignored for a static field; a missing name throws and leaves the
				// default.
				i = cur.getInt(pic);
			} catch (Exception e) {
			}
		}
		return i;
	}

}
