/*
 * Looks up an image in ImagesDB using the MD5 string of its URL, and on a miss hands a request to
 * ImageUtils to download it. getCache uses the same MD5 key, so lookups and downloads share the
 * same ImagesDB entries.
 */
package com.welriza.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welriza.android.common.db.ImagesDB;
import com.welriza.android.common.http.ImageReq;

public class ImageCacheUtils {
	
	public static void cache(Context context ,String url){
		cache(context, url, null);
	}
	
	public static void cache(Context context ,String url,ImageReq.OnImagesCacheCallBack onImagesCacheCallBack) {
		String key = MD5Utils.getMD5String(url);
		Bitmap bit = ImagesDB.getInstance().getBitmap(context, key);
		// A new, detached ImageView serves as the load target. On a hit it is filled and passed on
		// only when a callback exists, so a hit with no callback does nothing.
		ImageView imageView = new ImageView(context);
		if (bit != null) {
			if (onImagesCacheCallBack != null) {
				imageView.setImageBitmap(bit);
				onImagesCacheCallBack.onCallBack(imageView, bit);
			}
		} else {
			ImageReq req = new ImageReq(imageView, url);
			// Passing the MD5 key makes ImageUtils store the downloaded bitmap in ImagesDB under
			// this key when the load completes.
			req.setCacheKey(key);
			req.setImagesCacheCallBack(onImagesCacheCallBack);
			cache(context, req);
		}
	}
	
	
	
	private static void cache(Context context,ImageReq req) {
		ImageUtils.get(context, req);
	}
	
	public static Bitmap getCache(Context context,String url) {
		String key = MD5Utils.getMD5String(url);
		return ImagesDB.getInstance().getBitmap(context, key);
	}

}
