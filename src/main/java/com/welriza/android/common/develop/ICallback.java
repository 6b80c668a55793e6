/*
 * Single-method callback that accepts any number of arguments of any type.
 */
package com.welriza.android.common.develop;

/**
 * 自定义的回调接口
 */
public interface ICallback
{
	public void onCallback(Object... args);
}
