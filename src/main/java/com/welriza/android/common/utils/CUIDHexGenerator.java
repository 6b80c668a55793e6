/*
 * Provides the single shared instance through getInstance. All id generation is inherited from
 * IdHexGenerator.
 */
package com.welriza.android.common.utils;

/**
 * 客户端id（会话id）生成器：与 IdHexGenerator 同样的32位十六进制id。
 */
public class CUIDHexGenerator extends IdHexGenerator {
	private static final CUIDHexGenerator instance = new CUIDHexGenerator();

	public static CUIDHexGenerator getInstance() {
		return instance;
	}
}
