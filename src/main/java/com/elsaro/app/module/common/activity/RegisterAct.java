/*
 * Runs phone-number registration. The user enters an 11-digit number, accepts the agreement,
 * requests an SMS code, types it in and submits. The returned user, token and car data are then
 * stored the same way as at login. Field watchers and the agreement checkbox keep mobileNum and
 * smsCode current and switch the send-code and submit buttons between clickable and greyed out.
 * Code requests and code checks post with a what value that the shared handler switches on, while
 * submission uses its own handler. A two-minute CountDownTimer drives the resend button label.
 */
package com.elsaro.app.module.common.activity;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.SecretInfo;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.DisplayUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 注册
 */
public class RegisterAct extends BaseActionBarReturnAct implements View.OnClickListener {
	
	/**
	 * Request ids set as HttpReq what values. handler switches on them to decide how to react to
	 * each reply.
	 */
	private static final int GET_SMS_CODE = 0x001; // 短信验证码
	private static final int GET_SMS_CODE_AGAIN = 0x002; // 重新发送短信验证码
	private static final int VAILD_SMS_CODE = 0x003; // 校验短信验证码
	private DialogReq dialogReq; // 语音验证码Dialog请求
	private String dialogBody; // Dialog消息内容
	private Button btn_get_smscode; // 短信验证码
	private Button btn_get_smscode_again; // 重新短信验证码
	private Button btn_vaild_smscode; // 校验短信验证码
	private Button btn_sumbit; // 提交注册
	private MyDialog dialog; // 语音验证码Dialog
	private String mobileNum; // 手机获取电话号码
	private String password;
	private String smsCode; // 输入的短信验证码
	private EditText pwd_edit;
	private EditText pwd_agagin_edit;
	private EditText invite_code_edit;
	private EditText mobile_edit;
	private EditText smscode_edit;
	private CheckBox checkBox;
	private TextView agreenMentTxt;
	
	
	private TextView txtView1;
	private TextView txtView2;
	private TextView txtView3;
	// 点击发送
	private boolean isClickSend = false;
	private String toActName; // 跳转的Activity
	private AlertDialog dlg;
	/**
	 * Started from handler after a resend reply.
	 */
	private TimeCount timeCount ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.register);
		setContentView(R.layout.common_register);
		// 2 * 60 * 1000 = 120,000 ms in total, with one tick per second.
		timeCount = new TimeCount(2 * 60 * 1000, 1000);
		// 调取注册接口需要带回来的参数跳转的Activity
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			toActName = bundle.getString("toActName");
			String title = bundle.getString("title");
			if (title != null && !title.isEmpty()) {
				setTitle(title);
			}
		}
		mobile_edit = (EditText) findViewById(R.id.register_phone);
		List<UserInfo> userList = MainApp.getUserMgr().getHisUserInfoList();
		// The prefill runs before initAct attaches the text watcher, so mobileNum is assigned here
		// directly instead of through the watcher.
		if (userList != null && userList.size()>0) {
			//获取上次登录用户的手机号
			UserInfo lastUser = userList.get(userList.size()-1);
			mobile_edit.setText(lastUser.getMobilephone());
			mobileNum = lastUser.getMobilephone();
		}
		initAct();
	}
	
	private void initAct() {
		txtView1 = (TextView) findViewById(R.id.txt1);
		txtView2 = (TextView) findViewById(R.id.txt2);
		agreenMentTxt = (TextView) findViewById(R.id.agreement);
		agreenMentTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreenMentTxt.setOnClickListener(this);
		checkBox = ((CheckBox) findViewById(R.id.agreement_check));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Re-checks the send-code button, because isMobileAllowable also depends on the
				// checkbox. It then applies the same submit rule as the code field: a non-blank
				// code and a checked box.
				verifySendCodo(); 
				if (StringUtils.isNotBlank(smsCode) && isChecked) {
					btn_sumbit.setClickable(true);
					btn_sumbit.setOnClickListener(RegisterAct.this);
					btn_sumbit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
				} else {
					btn_sumbit.setClickable(false);
					btn_sumbit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
				}
			}
		});

		// Looks up the same view again and attaches the watcher that keeps mobileNum in sync with
		// the trimmed text.
		mobile_edit = (EditText) findViewById(R.id.register_phone);
		mobile_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mobileNum = s.toString().trim();
				verifySendCodo();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		smscode_edit = (EditText) findViewById(R.id.edit_smscode);
		smscode_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				smsCode = s.toString().trim();
				// Same rule as the checkbox listener, checked from the other side, so changing
				// either input updates the submit button.
				if (StringUtils.isNotBlank(smsCode)&& checkBox.isChecked()) {
					btn_sumbit.setClickable(true);
					btn_sumbit.setOnClickListener(RegisterAct.this);
					btn_sumbit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
				}else {
					btn_sumbit.setClickable(false);
					btn_sumbit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		invite_code_edit = (EditText) findViewById(R.id.edit_invite_code);
		btn_get_smscode = (Button) findViewById(R.id.get_smscode_button);
		btn_get_smscode.setOnClickListener(this);
		// Starts disabled. verifySendCodo just below enables it at once if a prefilled number is
		// valid and the box is checked.
		btn_get_smscode.setClickable(false);
		btn_get_smscode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
		verifySendCodo();
		// Assigned last. The listeners above that use it only fire after initAct returns.
		btn_sumbit = (Button) findViewById(R.id.register_btn_sumbit);
		btn_sumbit.setWidth(DisplayUtils.getScreenWidth(this) * 0);
	}

	/**
	 * Does nothing until mobileNum has been set at least once. With no prefill and no typing, the
	 * button keeps its disabled look.
	 */
	public void verifySendCodo() {
		if (mobileNum != null) {
			 if (isMobileAllowable(mobileNum)) {
				btn_get_smscode.setClickable(true);
				btn_get_smscode.setOnClickListener(this);
				btn_get_smscode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
			} else {
				btn_get_smscode.setClickable(false);
				btn_get_smscode.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
			}
		}
	}
	
	/**
	 * 判断手机号格式是否合法且已勾选用户协议
	 * @param number 手机号
	 */
	private boolean isMobileAllowable(String number) {
		// Accepts exactly 11 digits starting with 1. "13800000000" passes, while "1380000000" (10
		// digits) and "23800000000" fail. Any number fails while the box is unchecked.
		Pattern pattern = Pattern.compile("^(1)\\d{10}$");
		Matcher matcher = pattern.matcher(number);
		if (!matcher.matches() || !checkBox.isChecked()) {
			return false;
		}
		return true;
	}
	
	// 输入验证码倒计时
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the resend label and makes the button clickable again once the 120 seconds have
		 * run out.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			// 按钮可点击
			btn_get_smscode_again.setText("获取验证码");
			btn_get_smscode_again.setClickable(true);
			btn_get_smscode_again.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
			isClickSend = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// 按钮不可点击
			btn_get_smscode_again.setClickable(false);
			btn_get_smscode_again.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
			// Shows whole seconds left by integer division, so 45,300 ms displays (45).
			btn_get_smscode_again.setText("(" + millisUntilFinished / 1000 + ")秒");
			isClickSend = false;
		}
	}
	
	@Override
	public void onClick(View view) {
		/** 用户协议 */
		if (view == agreenMentTxt) {
			// The agreement dialog is built once and reused. The open is logged only when the
			// dialog is first built.
			if (dlg==null) {
				LogMgr.getInstance(this).logClientInfo("RegisterAct_agreenMentTxt");
				dlg = new AlertDialog.Builder(this).create();
				View v = LayoutInflater.from(this).inflate(R.layout.user_agreement, null);
				dlg.setView(v);
				
				TextView text = (TextView) v.findViewById(R.id.centext);
				Button confirmButton=(Button) v.findViewById(R.id.confirmButton);
				confirmButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.cancel();
					}
				});
				
				InputStream is =this.getResources().openRawResource(R.raw.user_agreement);
				byte[] buf = null;
				try {
					// Reads the whole raw resource into a buffer sized by available(), decodes it
					// as GBK and renders it as HTML. An IOException leaves the text empty, but the
					// dialog is still shown.
					buf = new byte[is.available()];
					is.read(buf);
					String res = new String(buf, "GBK");
					is.close();
					text.setText(Html.fromHtml(res));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			dlg.show(); 
			
		}else if (view == btn_get_smscode) {
			getSmsCode(GET_SMS_CODE);
		}
		/** 重新获取验证码*/
		else if (view == btn_get_smscode_again) {
			getSmsCode(GET_SMS_CODE_AGAIN);
		}
		/** 验证验证码 */
		else if (view == btn_vaild_smscode) {
			vaildSmsCode();
		}
		/** 提交注册 */
		else if (view == btn_sumbit) {
			registerMobile();
		}

	}

	/**
	 * 验证smsCode 
	 */
	private void vaildSmsCode() {
		MaskHelper.mask(this, "正在向服务器发送请求");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobileNum);
		params.put("smsCode", smsCode);
		params.put("inviteCode", invite_code_edit.getText().toString());
		params.put("emm", LogMgr.getInstance(this).getModelPath("RegisterAct_vaildSmsCode"));
		// Sends the mobile number, the entered code and the invite code. The params are passed
		// through setParams rather than the constructor.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/checkCode.do");
		req.setParams(params);
		req.setWhat(VAILD_SMS_CODE);
		HttpUtils.post(this, req, handler);
	}

	/**
	 * 返回上一层Activity
	 */
	@Override
	public void onReturnClick(View v) {
		super.onReturnClick(v);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 加载结束
			MaskHelper.unmask(RegisterAct.this);
			String rp = msg.getData().getString("response");
			JSONObject json = JSONObject.parseObject(rp);
			String jsonMsg = json.getString("msg");
			// Each reply is first unmasked and parsed, then handled according to its request id.
			switch (msg.what) {
			case GET_SMS_CODE_AGAIN:
				// 开始倒计时
				timeCount.start();
				break;
			// For first-time code requests and code checks, only failures give feedback by
			// toasting the server msg. Success shows nothing.
			case GET_SMS_CODE:
				boolean result = json.getBooleanValue("success");
				if (!result) {
					// 请求失败
					Toast.makeText(RegisterAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					return;
				} 
				break;
			case VAILD_SMS_CODE:
				if (!json.getBooleanValue("success")) {
					// 请求失败
					Toast.makeText(RegisterAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					return;
				} 
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取短信验证码
	 * 
	 * @param type 请求类型，回调中区分首次获取与重新获取
	 */
	private void getSmsCode(int type) {
		MaskHelper.mask(this, "正在向服务器发送请求");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobileNum);
		// The invite code is sent empty here, unlike the check request, which sends the field's
		// text.
		params.put("inviteCode", "");
		params.put("emm", LogMgr.getInstance(this).getModelPath("RegisterAct_getSmsCode"));
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/registerSmsCode.do", params);
		// type becomes msg.what, which lets handler start the countdown only for resends.
		req.setWhat(type);
		HttpUtils.post(this, req, handler);
	}


	/**
	 * 语音验证码
	 * @param body
	 */
	private void dialogVoiceCode(String body) {
		showdialog(body);
	}
	
	/**
	 * 提示语音验证码Dialog
	 */
	private void showdialog(String body) {
		try {
			// dialogReq and the dialog inside it are created only once, so the body from the first
			// call stays for later calls. Any exception is printed and swallowed.
			if (dialogReq == null) {
				dialogReq = new DialogReq(createDialog(body));
			}
			DialogUtils.showDialog(this, dialogReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交语音验证码Dialog
	 * @param body
	 * @return MyDialog
	 */
	private MyDialog createDialog(String body) {
		// Both buttons only dismiss the shared dialogReq, which showdialog assigns before the
		// dialog can be shown.
		if (dialog == null) {
			dialog = new MyDialog(this);
			dialog.setTitle(getString(R.string.register_get_smscode));
			dialog.setBody(body);
			dialog.setLeftButtonText(getString(R.string.button_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogReq.dismiss();
				}
			});
			dialog.setRightButtonText(getString(R.string.button_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogReq.dismiss();
				}
			});
		}
		return dialog;
	}

	/**
	 * 提交注册
	 */
	private void registerMobile() {
		MaskHelper.mask(this, "正在提交至服务器.....");
		Map<String, String> params = new HashMap<String, String>();
		// The phone number doubles as the username. The code goes under smscode, alongside the
		// device IMEI as tokenKey.
		params.put("username", mobileNum);
		params.put("password", password);
		params.put("isEncrypt", "false");
		params.put("tokenKey", MainApp.getDeviceMgr().getDeviceInfo().getImei());
		params.put("inviteCode", "");
		params.put("smscode", smsCode);
		params.put("emm", LogMgr.getInstance(this).getModelPath("RegisterAct_registerMobile"));
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/registerNew.do", params);
		req.setShouldCache(false);
		// This request uses its own handler, which on success follows the login flow. It stores
		// the user and token, sets or clears car info, binds the user, then finishes and may open
		// the target screen. On failure it toasts the server msg.
		HttpUtils.post(this, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MaskHelper.unmask(RegisterAct.this);
				String rp = msg.getData().getString("response");
				JSONObject json = JSONObject.parseObject(rp);
				boolean succ = json.getBooleanValue("success");
				if (succ) {
					// 存放用户信息
					String resultStr = json.getString("result");
					JSONObject result = JSONObject.parseObject(resultStr);
					// 存放用户信息
					UserInfo userInfo = new UserInfo();
					userInfo.setLoginName(mobileNum);
					MainApp.getUserMgr().setUserInfo(userInfo, result);
					SecretInfo secretInfo = new SecretInfo();
					secretInfo.setToken(json.getString("token"));
					MainApp.getSecretMgr().setSecretInfo(secretInfo);
					// 初始化车辆信息
					int carId = result.getIntValue("CAR_ID");
					if (carId == 0 || carId == -1) {
						MainApp.getCarMgr().setCarInfo(null);
					} else {
						MainApp.getCarMgr().setJSONCarInfo(result);
					}
					// 百度绑定用户
					MainApp.getBaiduMgr().bindUser();
					// 注册成功后跳转
					if (StringUtils.isNotBlank(toActName)) {
						try {
							JSMgr js = new JSMgr(RegisterAct.this);
							Bundle bundle = getIntent().getExtras();
							// 先关闭自己再跳转
							ActivityHelper.finish(RegisterAct.this);
							js.toAct(bundle);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RegisterAct.this, "参数错误！", Toast.LENGTH_SHORT).show();
							ActivityHelper.finish(RegisterAct.this);
							return;
						}
					} else {
						ActivityHelper.finish(RegisterAct.this);
					}
				} else {
					Toast.makeText(RegisterAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 关掉自己
	 */
	private void closeThis() {
		// Replaces this screen with the class named by toActName, loaded by reflection and given
		// the original extras. An unknown class name shows a toast and finishes, and a blank name
		// just finishes.
		if (StringUtils.isNotBlank(toActName)) {
			try {
				ActivityHelper.replaceAct(this, Class.forName(toActName), getIntent().getExtras());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "参数错误！", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			finish();
		}
	}
}
