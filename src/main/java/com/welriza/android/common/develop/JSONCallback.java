/*
 * Callback that receives one fastjson JSONObject as its only argument.
 */
package com.welriza.android.common.develop;

import com.alibaba.fastjson.JSONObject;

/**
 * 自定义json的回调接口
 */
public interface JSONCallback
{
	public void onCallback(JSONObject json);
}
