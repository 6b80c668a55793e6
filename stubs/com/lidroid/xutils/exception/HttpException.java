// Stand-in for xUtils (com.lidroid.xutils, not served): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
