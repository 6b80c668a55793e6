/*
 * Subclass of the xUtils HttpHandler that only forwards the client, context, charset and callback
 * to the parent constructor.
 */
package com.welriza.android.common.http;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class HttpHandler extends com.lidroid.xutils.http.HttpHandler {
	
	public HttpHandler(AbstractHttpClient client, HttpContext context,String charset,
			com.lidroid.xutils.http.callback.RequestCallBack callback) {
		super(client, context, charset, callback);
	}
	
}
