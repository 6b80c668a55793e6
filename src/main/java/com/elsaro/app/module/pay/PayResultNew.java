/*
 * Wraps the map returned by the payment SDK's payV2 call by copying its three entries into fields
 * that are read through getters. A null map leaves every field null.
 */
package com.elsaro.app.module.pay;

import java.util.Map;

/**
 * 支付宝支付结果：payV2 返回的 resultStatus、result、memo
 */
public class PayResultNew {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResultNew(Map<String, String> rawResult) {
		if (rawResult == null)
			return;
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
