// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): WeChat is not installed, so
// registerApp and sendReq answer false; the last request is kept for a test, and a response reaches a handler
// only when a test's own call to deliver() has left one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** The last request sent through any handle. */
	public static BaseReq lastReq;
	private static BaseResp pendingResp;

	/** Test hook: the next handleIntent hands this response to its handler. */
	public static void deliver(BaseResp resp) {
		pendingResp = resp;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id + ": WeChat not installed");
				return false;
			}

			public boolean sendReq(BaseReq req) {
				lastReq = req;
				Log.i("WXAPI", "sendReq type " + req.getType() + ": WeChat not installed");
				return false;
			}

			// The intent is ignored and onReq is never called, while the SDK reads a request or
			// response out of the intent.
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = pendingResp;
				pendingResp = null;
				if (resp == null)
					return false;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
