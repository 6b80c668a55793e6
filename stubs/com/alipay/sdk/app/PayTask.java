// Stand-in for the Alipay SDK's payment task (com.alipay.sdk.app.PayTask): no Alipay here, so every payment comes
// back unpaid (resultStatus 6001, cancelled) unless a test's own call to setNextStatus gives the next status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static String nextStatus;

	/** Test hook: the status the next payV2 answers with. */
	public static void setNextStatus(String status) {
		nextStatus = status;
	}

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		String status = nextStatus == null ? "6001" : nextStatus;
		nextStatus = null;
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		// Always empty here, even on success, where the Alipay SDK returns its reply.
		result.put("result", "");
		result.put("memo", "6001".equals(status) ? "用户取消" : "");
		return result;
	}
}
