/*
 * Builds image URLs from server-relative paths.
 */
package com.elsaro.app.util;

import com.elsaro.app.manager.EnvMgr;

public class UrlUtils {

	/**
	 * 获取图片的 URL
	 * @param url
	 * @return
	 */
	public static String getImgUrl(String url){
		// Null, empty and already absolute values, including https ones, pass through unchanged.
		if(url == null || url.isEmpty() || url.startsWith("http")){
			return url;
		}
		return EnvMgr.getImageServerCtx()+url;
	}
	
}
