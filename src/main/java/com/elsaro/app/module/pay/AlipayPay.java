/*
 * Fetches Alipay payment info for an order id from the server and runs the Alipay SDK payment with
 * it on a new thread. The outcome goes to the caller's Handler as a message with what
 * ALIPAY_PAY_BACK and obj a JSON string holding a boolean result and the SDK memo as msg. If the
 * server reports failure, its msg is shown as a toast and no payment starts.
 */
package com.elsaro.app.module.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AlipayPay {
	/**
	 * Created eagerly and shared; the class holds no per-call state.
	 */
	private static AlipayPay instance_ = new AlipayPay();

	public static final int ALIPAY_PAY_BACK = 10000;

	private AlipayPay() {
	}

	public static AlipayPay getInstance() {
		return instance_;
	}

	public void pay(final Activity context, Handler mHandler, int orderId) {
		String url = EnvMgr.getAppCtx() + "/PayAction/auth/getAlipayPayInfo.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", new StringBuilder().append(orderId).toString());
		HttpReq req = new HttpReq(url);
		req.setParams(params);
		// The no-argument Handler binds to the calling thread's Looper, so pay must be called from
		// a thread that has one, such as the main thread.
		HttpUtils.get(context, req, new Handler() {
			public void handleMessage(android.os.Message msg) {
				String rp = msg.getData().getString("response");
				JSONObject obj = JSONObject.parseObject(rp);
				final boolean success = obj.getBooleanValue("success");
				if (success) {
					JSONObject result = obj.getJSONObject("result");
					final String payInfo = result.getString("payInfo");
					// 支付调用需在子线程中执行
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							PayTask alipay = new PayTask(context);
							Map<String, String> result = alipay.payV2(payInfo, true);
							Log.i("msp", result.toString());
							PayResultNew payResult = new PayResultNew(result);
							payResult.getResult();

							String resultStatus = payResult.getResultStatus();

							// resultStatus 为“9000”代表支付成功
							boolean success = false;
							// Any other status, including a missing one, counts as failure.
							if (TextUtils.equals(resultStatus, "9000")) {
								// 支付成功
								success = true;
							} else {
								// 支付失败
							}
							JSONObject obj = new JSONObject();
							obj.put("result", success);
							obj.put("msg", payResult.getMemo());
							// Posted from the payment thread; the caller's Handler processes it on
							// its own thread.
							Message msg = new Message();
							msg.what = ALIPAY_PAY_BACK;
							msg.obj = obj.toJSONString();
							mHandler.sendMessage(msg);
						}
					};

					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else {
					Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			};
		});
	}
}
