/*
 * Loads an order's payable details from the server, shows the amounts, lets the user pick one of
 * three payment channels and starts the payment. All server calls that matter report back to
 * `handler`, which branches on the request's `what`. WHAT_DETAIL_TOPAY fills `order` and
 * `payMoney`, attaches the pay button listener and may show the paid dialog. WHAT_PAY shows the
 * success dialog. The order is fetched again each time the window regains focus, such as after
 * returning from a payment app or web view, so a newly paid order leads to the dialog. `isShow`
 * stops dialogs from stacking, and `accountPayStarted` limits the zero-amount automatic payment to
 * one request.
 */
package com.elsaro.app.module.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.SecretInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.pay.AlipayPay;
import com.elsaro.app.module.shop.view.PayShareView;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.MD5Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

//支付页面
@SuppressLint("HandlerLeak")
public class PayAct extends BaseActionBarReturnAct implements View.OnClickListener {

	/**
	 * Used both as the request `what` for payment calls and as the initial value of `payType`.
	 */
	private static final int WHAT_PAY = 3;// 支付
	private static final int WHAT_PAY_BANK = 4;// 未使用
	private static final int WHAT_DETAIL_TOPAY = 5;// 订单详情

	private String orderId; 
	private String from;    

	private TextView amount;
	private TextView orderAmount;
	private View weixinView;
	private View aliclientView;
	private View aliwebView;
	private CheckBox weixin;
	private CheckBox aliclient;
	private CheckBox aliweb;
	private View maskView;  
	private Button pay;

	/**
	 * Values are 0 for account, 1 for Alipay client, 2 for Alipay web and 3 for WeChat. It starts
	 * at 3, the same value the WeChat row sets, so pressing pay before choosing a row goes to
	 * wxPay.
	 */
	private int payType = WHAT_PAY; // 支付方式
	private float payMoney = 0; // 订单金额
	private Map<String, Object> ext = new HashMap<String, Object>();
	/**
	 * Always formats with two decimals and no currency sign, for example 12.5f becomes "12.50". It
	 * is used in the signed source string and in moneyPaid, so client and server see the same
	 * text.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private IWXAPI api;
	private Button refreshBtn; // 刷新button

	private JSONObject order; // 订单详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pay);
		// 接收上层传递数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderId = bundle.getString("orderId");
			from = bundle.getString("from");
		}
		// Without an order id no detail request can be built, so the screen is closed.
		if (orderId == null) {
			Toast.makeText(this, "缺少参数！", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		setContentView(R.layout.pay);
		// 初始化ui页面
		maskView = findViewById(R.id.mask);
		amount = (TextView) findViewById(R.id.amount);
		orderAmount = (TextView) findViewById(R.id.order_amount);
		weixinView = findViewById(R.id.checklayout_weixin);
		weixinView.setOnClickListener(this);
		aliclientView = findViewById(R.id.checklayout_alipayclient);
		aliclientView.setOnClickListener(this);
		aliwebView = findViewById(R.id.checklayout_alipayweb);
		aliwebView.setOnClickListener(this);
		weixin = (CheckBox) findViewById(R.id.checkview_weixin);
		aliclient = (CheckBox) findViewById(R.id.checkview_alipayclient);
		aliweb = (CheckBox) findViewById(R.id.checkview_alipayweb);
		pay = (Button) findViewById(R.id.pay);

		// 初始化微信sdk
		api = WXAPIFactory.createWXAPI(this, EnvMgr.getEnvProp("weixin.key", ""), true);
		// The same key is later put into PayReq.appId in sendReq.
		api.registerApp(EnvMgr.getEnvProp("weixin.key", ""));

		// 加载订单，设置界面初始值
		initOrder();

		ext.put("orderId", orderId);
		LogMgr.getInstance(this).logClientInfo("PayAct");
	}

	/**
	 * 初始化订单信息，设置界面初始值
	 */
	private void initOrder() {
		// Called from onCreate, from the refresh button and on every window focus gain. It shows
		// the page's own maskView instead of the request mask, and the WHAT_DETAIL_TOPAY branch of
		// handler hides it again.
		String url = EnvMgr.getAppCtx() + "/OrderAction/auth/detailToPay.do";
		Map<String, String> params = new HashMap<>();
		params.put("orderId", orderId + "");
		HttpReq req = new HttpReq(url);
		maskView.setVisibility(View.VISIBLE);
		req.setShowMask(false);
		req.setWhat(WHAT_DETAIL_TOPAY);
		req.setParams(params);
		HttpUtils.get(this, req, handler);
	}

	@Override
	public void onClick(View v) {
		if (v == pay) {
			LogMgr.getInstance(this).logClientInfo("PayAct_pay");
			// payType is 0 only after payByUserAccount has run. From then on, pressing pay repeats
			// the account payment instead of opening a channel.
			if( payType == 0 ){ //账户支付
				String url = EnvMgr.getAppCtx() + "/OrderAction/auth/pay.do";
				Map<String, String> params = new HashMap<>();
				// With orderId "12", payMoney 0 and payType 0, the source string is "120.000".
				String source = orderId + df.format(payMoney) + payType;
				String appId = MainApp.appId;
				String secret = EnvMgr.getEnvProp("secret", "");
				String key = appId + secret;
				// The signature is MD5 of (MD5(source) followed by appId and secret), sent as
				// "security" alongside the same values it covers.
				String security = MD5Utils.getMD5String(MD5Utils.getMD5String(source) + key);
				params.put("security" , security);
				params.put("orderId", orderId + "");
				params.put("moneyPaid", df.format(payMoney));
				params.put("payType", payType +"");
				HttpReq req = new HttpReq(url);
				req.setWhat(WHAT_PAY);
				req.setParams(params);
				HttpUtils.post(this, req, handler);
			}else {
				// The pay listener is attached only in the detail response, so `order` has
				// normally been loaded by the time this runs.
				toPay(order);
			}
		} else if (v == weixinView) {
			// Acting only on an unchecked row makes the three checkboxes behave as a radio group,
			// and tapping the selected row never clears it. Inside this branch the toggle below
			// always results in checked.
			if( !weixin.isChecked() ){
				payType = 3;
				weixin.setChecked(weixin.isChecked() ? false : true);
				aliclient.setChecked(false);
				aliweb.setChecked(false);
			}
		} else if (v == aliclientView) {
			if( !aliclient.isChecked() ){
				payType = 1;
				aliclient.setChecked(aliclient.isChecked() ? false : true);
				weixin.setChecked(false);
				aliweb.setChecked(false);
			}
		} else if (v == aliwebView) {
			if( !aliweb.isChecked() ){
				payType = 2;
				aliweb.setChecked(aliweb.isChecked() ? false : true);
				weixin.setChecked(false);
				aliclient.setChecked(false);
			}
		} else if (v == refreshBtn) {
			initOrder();
		}
	}
	
	/**
	 * Runs for orders with nothing left to pay. It sets payType to 0 and builds the same signed
	 * request as the pay button, and the response arrives as WHAT_PAY.
	 */
	private void payByUserAccount() {
		payType = 0;
		String url = EnvMgr.getAppCtx() + "/OrderAction/auth/pay.do";
		Map<String, String> params = new HashMap<>();
		String source = orderId + df.format(payMoney) + payType;
		String appId = MainApp.appId;
		String secret = EnvMgr.getEnvProp("secret", "");
		String key = appId + secret;
		String security = MD5Utils.getMD5String(MD5Utils.getMD5String(source) + key);
		params.put("security" , security);
		params.put("orderId", orderId + "");
		params.put("moneyPaid", df.format(payMoney));
		params.put("payType", payType +"");
		HttpReq req = new HttpReq(url);
		req.setWhat(WHAT_PAY);
		req.setParams(params);
		HttpUtils.post(this, req, handler);
	}

	/**
	 * Adds a transparent text button to the action bar. onClick recognises it by reference and
	 * reloads the order.
	 */
	@Override
	protected void  onCustRightViewCreate( LinearLayout parent ){
		super.onCustRightViewCreate(parent);
		refreshBtn = new Button(this);
		refreshBtn.setBackgroundResource(android.R.color.transparent);
		refreshBtn.setTextColor(getResources().getColor(R.color.white));
		refreshBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		refreshBtn.setText("刷新");
		refreshBtn.setOnClickListener(this);
		parent.addView(refreshBtn);
	}

	/**
	 * True while a dialog from showPayDialog is open. Repeated detail or pay responses then do not
	 * open a second one, and every dialog button clears the flag.
	 */
	private boolean isShow = false;
	/**
	 * Set once and never reset, so later refreshes that still show a zero amount do not send
	 * another account payment.
	 */
	private boolean accountPayStarted = false;

	private void showPayDialog(){
		try {
			// The dialog content comes from the order's "DIALOG" object. A showType of 1 shows the
			// share view, 0 shows a fixed success message, and any other value shows nothing. If
			// `order` is still null, the exception is caught and only printed.
			JSONObject dialogData = order.getJSONObject("DIALOG");
			if( dialogData != null ){
				int showType = dialogData.getIntValue("showType");
				if( showType == 1 ){
					PayShareView dialog = new PayShareView(this);
					dialog.setData(dialogData,orderId);
					DialogReq req = new DialogReq(dialog);
					dialog.setlListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							isShow = false;
							finishPay();
						}
					});
					dialog.setrListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							isShow = false;
							finishPay();
						}
					});
					// The dialog object is built on every call, but it is shown only when no
					// earlier one is open.
					if( !isShow ){
						isShow = true;
						DialogUtils.showDialog(this, req);
					}
				}else if( showType == 0 ){
					MyDialog dialog = new MyDialog(this);
					DialogReq req = new DialogReq(dialog);
					dialog.setTitle("支付订单");
					dialog.setBody("已经成功支付，我们会尽快为您处理！");

					dialog.setCentextButtonText("关闭",new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							isShow = false;
							// When the dialog data has a "gotoData" object, its "PATH" and the
							// object itself go to JSMgr for navigation, and finishPay is not
							// called.
							if( dialogData.containsKey("gotoData") ){
								JSONObject go = dialogData.getJSONObject("gotoData");
								String path = go.getString("PATH");
								JSMgr js = new JSMgr(PayAct.this);
								js.toAct(path, go);
							}else {
								finishPay();
							}
						}
					});
					// A background tap does not close this dialog, so the only way out is the
					// close button.
					req.setClickBackgroundClose(false);
					if( !isShow ){
						isShow = true;
						DialogUtils.showDialog(this, req);
					}
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void finishPay(){
		// When opened from "orderForm", the home screen is brought to the top with index 4.
		// Otherwise a refreshOrder broadcast lets listeners reload, and this screen closes.
		if ("orderForm".equals(from)) {
			Bundle bundle = new Bundle();
			bundle.putInt("index", 4);
			ActivityHelper.replaceAct2Top(this, HomeAct.class, bundle);
		} else {
			Intent intent = new Intent();
			intent.setAction("action.refreshOrder");
			sendBroadcast(intent);
			finish();
		}
	}

	/**
	 * 支付
	 */
	private void toPay(JSONObject order) {
		// Handles only types 1 to 3, because type 0 is posted directly from onClick. The payment
		// log is sent right after the channel starts, whatever the channel's outcome.
		if (order != null) {
			if( payType == 1 ){//支付宝客户端支付
				aliPayClient(order);
			}else if( payType == 2 ){//支付宝手机网页支付
				SecretInfo secretInfo = MainApp.getSecretMgr().getSecretInfo();
				Bundle bundle = new Bundle();
				String url = EnvMgr.getAppCtx() + "/OrderAction/auth/webpay.do" ;
				// Produces, for example, ".../webpay.do?orderId=12&payType=2&token=<token>", with
				// the login token carried in the query string.
				url += "?orderId="+ orderId+"&payType="+ payType+"&token="+secretInfo.getToken()+ "";
				bundle.putString("url", url);
				bundle.putString("title", "支付");
				ActivityHelper.toAct(this, WebviewAct.class, bundle);
			}else if( payType == 3 ){// 微信支付
				wxPay();
			}
			
			//记录支付日志
			payLog(order);
		}
	}

    /**
     * Fire-and-forget: the fresh Handler ignores the reply, and errors are only printed. moneyPaid
     * here is the raw float text, such as "12.5", not the two-decimal form.
     */
    private void payLog(JSONObject order) {
		try{
			String url = EnvMgr.getAppCtx() + "/PayAction/payLog.do";
			Map<String, String> params = new HashMap<>();
			params.put("orderId", orderId + "");
			params.put("moneyPaid", payMoney + "");
			params.put("payType", payType + "");
			HttpReq req = new HttpReq(url);
			req.setParams(params);
			HttpUtils.get(this, req, new Handler());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void aliPayClient( JSONObject order ){
		// This local int read from the order's ORDER_ID hides the String field of the same name.
		int orderId = order.getIntValue("ORDER_ID");
		AlipayPay alipayPay = AlipayPay.getInstance();
		alipayPay.pay(this, alipayPayHandler, orderId );
	}

	/**
	 * The Alipay client result arrives as a JSON string with "result" and "msg". On success, the
	 * callback request is signed exactly like the account payment and posted with WHAT_PAY, so the
	 * shared handler shows the success dialog. On failure, only the message is shown.
	 */
	Handler alipayPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlipayPay.ALIPAY_PAY_BACK:
                {
					JSONObject ja = JSONObject.parseObject((String)msg.obj);
					if( ja != null ){
						String memo = ja.getString("msg");
						if( ja.getBooleanValue("result")){
							String url = EnvMgr.getAppCtx() + "/PayAction/auth/alipayCallback.do";
							Map<String, String> params = new HashMap<>();
							String source = orderId + df.format(payMoney) + payType;
							String appId = MainApp.appId;
							String secret = EnvMgr.getEnvProp("secret", "");
							String key = appId + secret;
							String security = MD5Utils.getMD5String(MD5Utils.getMD5String(source) + key);
							
							params.put("security", security);
							params.put("orderId", orderId+"");
							params.put("moneyPaid", df.format(payMoney));
							params.put("payType", payType+"" );
							HttpReq req = new HttpReq(url);
							req.setWhat(WHAT_PAY);
							req.setParams(params);
							HttpUtils.post(PayAct.this, req, handler);
						}else{
							Toast.makeText(PayAct.this, memo, Toast.LENGTH_SHORT).show();
						}
					}
                	break;
                }
                default:
                	break;
            }
        }
    };

	/**
	 * 微信支付
	 */
	private void wxPay() {
		// Blocks input until the server returns the prepay data, and the reply handler removes the
		// mask first thing.
		MaskHelper.mask(this);
		String url = EnvMgr.getAppCtx() + "/PayAction/auth/wxPay.do";
		Map<String, String> params = new HashMap<>();
		params.put("orderId", orderId);
		HttpReq req = new HttpReq(url, params);
		HttpUtils.post(this, req, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				MaskHelper.unmask(PayAct.this);
				String rp = msg.getData().getString("response");
				JSONObject obj = JSONObject.parseObject(rp);
				// On success, the "result" object carries the uppercase prepay fields that sendReq
				// copies.
				if (obj.getBooleanValue("success")) {
					JSONObject result = obj.getJSONObject("result");
					sendReq(result);
				} else {
					Toast.makeText(PayAct.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});			
	}
	
	/**
	 * 微信支付请求
	 * 
	 * @param obj
	 */
	private void sendReq(JSONObject obj) {
		try {
			// Copies the server's signed prepay fields unchanged into the SDK request. Any
			// exception, such as a missing result object, becomes a toast instead of a crash.
			PayReq req = new PayReq();
			req.appId = EnvMgr.getEnvProp("weixin.key", "");
			req.partnerId = obj.getString("PARTNERID");
			req.prepayId = obj.getString("PREPAYID");
			req.nonceStr = obj.getString("NONCESTR");
			req.timeStamp = obj.getString("TIMESTAMP");
			req.packageValue = obj.getString("PACKAGE");
			req.sign = obj.getString("SIGN");
			api.sendReq(req);
		} catch (Exception e) {
			Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This also runs on the first display and after any dialog or other screen closes. The
		// order state is therefore reloaded after every return from a payment app or web page.
		if (hasFocus) {
			initOrder();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every response is parsed as JSON before switching on `what`.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_PAY: // 调用支付接口
				if (jo.getBooleanValue("success")) {
					showPayDialog();
				} else {
					Toast.makeText(PayAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_DETAIL_TOPAY:
				maskView.setVisibility(View.GONE);
				if (jo.getBooleanValue("success")) {
					// The loaded order is kept for toPay, showPayDialog and aliPayClient.
					order = jo.getJSONObject("result");
					
					// An order that is already paid goes straight to the dialog. The amounts below
					// are still filled in.
					boolean isPay = order.getBooleanValue("ISPAY");
					if( isPay ){
						showPayDialog();
					}
					
					// The large amount shows ORDER_AMOUNT plus MONEY_PAID, and the small one shows
					// ORDER_AMOUNT alone. For example, 30 and 20 give "￥50.00" and "￥30.00".
					payMoney = order.getFloatValue("ORDER_AMOUNT");
					Float moneyPaid = order.getFloatValue("MONEY_PAID");
					// This local formatter with a currency sign hides the field `df`, which stays
					// sign-free for signing.
					DecimalFormat df = new DecimalFormat("￥0.00");
					amount.setText(df.format(payMoney + moneyPaid));
					orderAmount.setText(df.format(payMoney));
					// Attached only once details exist, so a tap before loading does nothing.
					pay.setOnClickListener(PayAct.this);
					
					// A zero amount on an unpaid order is settled once through the account
					// payment, without a user tap.
					if( payMoney == 0 && !isPay && !accountPayStarted ){
						accountPayStarted = true;
						payByUserAccount();
					}
					
				} else {
					// If the details cannot be loaded, nothing on the page can be paid, so the
					// screen closes after showing the server message.
					Toast.makeText(PayAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
					PayAct.this.finish();
				}
				break;
			default:
				break;
			}
		};
	};
}
