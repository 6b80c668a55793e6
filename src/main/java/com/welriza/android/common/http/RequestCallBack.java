/*
 * An xUtils file-request callback whose success and failure handlers are empty, so callers
 * override only the ones they care about.
 */
package com.welriza.android.common.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 文件请求的默认回调：什么都不做，子类只覆盖关心的方法。
 */
public class RequestCallBack<T> extends com.lidroid.xutils.http.callback.RequestCallBack<T> {

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
	}

	@Override
	public void onFailure(HttpException error, String msg) {
	}
}
