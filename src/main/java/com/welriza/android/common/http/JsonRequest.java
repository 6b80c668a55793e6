/*
 * A Volley request that sends its parameter map as a form-encoded body and passes the parsed
 * result to a listener. Subclasses supply Volley's parseNetworkResponse to turn the raw response
 * into T. Volley then calls deliverResponse with that value.
 */
package com.welriza.android.common.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.welriza.android.common.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 带表单参数的 volley 请求，结果交给 listener。
 */
public abstract class JsonRequest<T> extends Request<T> {
	private final Response.Listener<T> listener;
	private final Map<String, String> params;

	public JsonRequest(int method, String url, Map<String, String> params, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley's default delivery calls this on the main thread. The listener must not be null.
		listener.onResponse(response);
	}

	/**
	 * 参数按表单编码，值为null的参数不发送。
	 */
	@Override
	public byte[] getBody() {
		// A null or empty map sends no body at all.
		if (params == null || params.isEmpty()) {
			return null;
		}
		try {
			// The same encoding, Volley's UTF-8 by default, is used both to escape the parameters
			// and to turn the string into bytes.
			return HttpUtils.encodeParameters(params, getParamsEncoding()).getBytes(getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			// This is unreachable for the standard encodings. It is turned into an unchecked
			// exception because getBody cannot declare it.
			throw new RuntimeException(e);
		}
	}
}
