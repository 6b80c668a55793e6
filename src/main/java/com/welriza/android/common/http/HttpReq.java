/*
 * Holds the settings for one form-parameter request: the URL, a parameter map, and the options
 * HttpUtils reads when it sends (mask, caching, timeout, retries, backoff and tag). Callers create
 * one with a URL, fill params or call the setters, and pass it on. Some fields have only a getter
 * here, so they keep their defaults: tag and host stay null, retries stays -1 and backoff stays 0.
 */
package com.welriza.android.common.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次 json 请求：地址、参数和 HttpUtils 发送时读取的设置（遮罩、缓存、超时、重试、tag）。
 */
public class HttpReq {
	private String url;
	/**
	 * This is the map that is sent, not a copy, so the caller's later changes to it are seen.
	 */
	private Map<String, String> params;
	// IS_BASE64 时地址换成 host + base64(url)
	private String host;
	// 取消请求用的 tag，为空时 HttpUtils 自动生成
	private String tag;
	private int what;
	/**
	 * The mask is off by default. When it is on, maskContext supplies the context it needs.
	 */
	private boolean showMask = false;
	private String maskText;
	private Context maskContext;
	/**
	 * Responses may be cached unless this is set to false.
	 */
	private boolean shouldCache = true;
	// 不大于0时用默认值
	private int timeout;
	// 小于0时用默认值
	private int retries = -1;
	private float backoff;

	/**
	 * 参数表为空表，可以直接往里加参数。
	 */
	public HttpReq(String url) {
		// A fresh mutable HashMap, so callers can add to getParams() directly.
		this(url, new HashMap<String, String>());
	}

	public HttpReq(String url, Map<String, String> params) {
		this.url = url;
		// The given map is stored as is. Passing null leaves the request with no parameters.
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getHost() {
		return host;
	}

	public String getTag() {
		return tag;
	}

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	public boolean isShowMask() {
		return showMask;
	}

	public void setShowMask(boolean showMask) {
		this.showMask = showMask;
	}

	public void setMaskText(String maskText) {
		this.maskText = maskText;
	}

	public Context getMaskContext() {
		return maskContext;
	}

	public void setMaskContext(Context maskContext) {
		this.maskContext = maskContext;
	}

	public boolean isShouldCache() {
		return shouldCache;
	}

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getRetries() {
		return retries;
	}

	public float getBackoff() {
		return backoff;
	}
}
