/*
 * Holds a single login token string, which is null until setToken is called.
 */
package com.elsaro.app.common;

/**
 * 登录令牌，由SecretMgr以JSON保存
 */
public class SecretInfo {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
