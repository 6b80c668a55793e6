/*
 * Callback that receives an integer id together with a fastjson JSONObject.
 */
package com.welriza.android.common.develop;

import com.alibaba.fastjson.JSONObject;

/**
 * 自定义回调接口
 */
public interface MyCallback
{
	public void onCallback(int id, JSONObject json);
}
