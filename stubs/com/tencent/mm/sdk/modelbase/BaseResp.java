// Stand-in for the WeChat SDK's response (com.tencent.mm.sdk.modelbase.BaseResp); only a test builds one.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
