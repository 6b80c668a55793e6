/*
 * Volley request that parses the response body into an org.json JSONObject. The short constructor
 * picks POST when params is non-empty, and GET when it is null or empty. parseNetworkResponse
 * decodes the bytes with the charset from the response headers and attaches the parsed cache
 * headers for Volley's cache.
 */
package com.welriza.android.common.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

	public JsonObjectRequest(String url, Map<String, String> params,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(
				params != null && !params.isEmpty() ? Method.POST : Method.GET,
				url, params, listener, errorListener);
	}

	public JsonObjectRequest(int method, String url,
			Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, params, listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}
}
