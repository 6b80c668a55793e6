/*
 * HttpReq that also carries a list of BitmapEntity images to upload. The two constructors differ
 * only in whether form parameters are passed to HttpReq.
 */
package com.welriza.android.common.http;

import java.util.List;
import java.util.Map;

/**
 * 存在图片上传的请求对象
 */
public class BitmapReq extends HttpReq {
	private List<BitmapEntity> bitmapList = null;

	public BitmapReq(String url, List<BitmapEntity> bitmapList) {
		super(url);
		this.bitmapList = bitmapList;
	}

	public BitmapReq(String url, Map<String, String> params,
			List<BitmapEntity> bitmapList) {
		super(url, params);
		this.bitmapList = bitmapList;
	}

	public List<BitmapEntity> getBitmapList() {
		return bitmapList;
	}

	public void setBitmapList(List<BitmapEntity> bitmapList) {
		this.bitmapList = bitmapList;
	}

}
