// Stand-in for xUtils (com.lidroid.xutils, not served): starts downloads and multipart uploads on
// worker threads (see http.HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {
	private int soTimeout = 15 * 1000;

	/**
	 * Unlike xUtils, where this sets only the socket read timeout, here the value is also each
	 * request's connect timeout.
	 */
	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return new HttpHandler<T>(null, null, "UTF-8", callBack).start(method.name(), url, params, null, false,
				false, soTimeout);
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		return new HttpHandler<File>(null, null, "UTF-8", callback).start("GET", url, null, target, autoResume,
				autoRename, soTimeout);
	}
}
