/*
 * Receives WeChat SDK callbacks in an Activity. onCreate builds the API with the "weixin.key"
 * environment property, registers that key and hands the launching intent to handleIntent, which
 * dispatches to onReq or onResp. onResp turns the response error code into a status string,
 * delivers it to the shared web view and to the share callback, then closes the activity.
 */
package com.elsaro.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elsaro.app.common.MainApp;
import com.elsaro.app.view.MyWebView;
import com.welriza.android.common.develop.ICallback;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/** 微信支持的最小api版本号 */
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, MainApp.getEnvMgr().getEnvProp(
				"weixin.key", ""), true);
		// 将应用的appId注册到微信
		api.registerApp(MainApp.getEnvMgr().getEnvProp("weixin.key", ""));
		// 注意：
		// 第三方开发者如果使用透明界面来实现WXEntryActivity，需要判断handleIntent的返回值，
		// 如果返回值为false，则说明入参不合法未被SDK处理，应finish当前透明界面，避免外部通过传递非法参数的Intent导致停留在透明界面，引起用户的疑惑
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		
		String callbackData="";
		
		// ERR_OK gives "success", ERR_AUTH_DENIED gives "deny" and ERR_USER_CANCEL gives "cancel";
		// any other code gives "unknown".
		switch (resp.errCode){
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				callbackData="deny";
				break;
			case BaseResp.ErrCode.ERR_OK:
				callbackData="success";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				callbackData="cancel";
				break;
			default:
				callbackData="unknown";
				break;
		}
		
		// Each consumer has its own try block, so an exception in the web view callback neither
		// skips the share callback nor prevents finish.
		try {
			MyWebView webview=MainApp.getMyWebView();
			if(webview != null)
				webview.onCallback(callbackData);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		try{
			ICallback shareCallback=MainApp.getShareCalback();
			if(shareCallback!=null)
				shareCallback.onCallback(callbackData);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Runs after both deliveries whether or not they threw, because their exceptions are
		// caught above.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// Request types other than these two fall to default and are ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			goToGetMsg();
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	private void goToGetMsg() {

	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {

	}
}
