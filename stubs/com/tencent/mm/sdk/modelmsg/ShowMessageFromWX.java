// Stand-in for the WeChat SDK's "show message" request from WeChat (com.tencent.mm.sdk.modelmsg.ShowMessageFromWX).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class ShowMessageFromWX {
	/**
	 * This Req has no message field, unlike the SDK's Req, which carries the WXMediaMessage to
	 * show.
	 */
	public static class Req extends BaseReq {
		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX;
		}
	}
}
