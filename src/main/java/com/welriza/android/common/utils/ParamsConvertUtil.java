/*
 * Copies a string map into xUtils upload-form fields.
 */
package com.welriza.android.common.utils;

import com.lidroid.xutils.http.RequestParams;

import java.util.Map;

public class ParamsConvertUtil {

	/**
	 * 参数表转成上传表单的字段；null 表得到空表单，值为null的参数不发送。
	 */
	public static RequestParams getParams(Map<String, String> params) {
		RequestParams rp = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					rp.addBodyParameter(e.getKey(), e.getValue());
				}
			}
		}
		return rp;
	}
}
