// Stand-in for xUtils (com.lidroid.xutils, not served): the result of a finished request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
