/*
 * Runs a three-step password reset: enter a phone number, enter the SMS code sent to it, then
 * choose a new password. Each step is a layout that the init*View methods show or hide, and they
 * also highlight the matching step title. The first code request goes through smsHandler and a
 * resend through smsHandler2. Code validation and the password update share one handler, which
 * tells the two replies apart by msg.what. The validated code is kept in a field and sent again
 * with the new password. A successful update stores the returned user, token and optional car,
 * then either opens the activity named in the toActName extra or finishes.
 */
package com.elsaro.app.module.common.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.SecretInfo;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.manager.StringMgr;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class ForgetPswAct extends BaseActionBarReturnAct implements
		View.OnClickListener {

	/**
	 * The same endpoint serves the first code request and the resend. All three paths are prefixed
	 * with EnvMgr.getAppCtx() once, when the class is initialised.
	 */
	private static final String GETSMS = EnvMgr.getAppCtx()
			+ "/UserAction/forgotPasswordSmsCode.do";
	private static final String UPDATE_PSW = EnvMgr.getAppCtx()
			+ "/UserAction/updatePassword.do";

	private static final String VALID_SMS = EnvMgr.getAppCtx()
			+ "/UserAction/validSmsCode.do";
	/**
	 * Request tags read back as msg.what, so the shared handler can route each reply.
	 */
	private static final int WHAT_VALID_SMS = 1;
	private static final int WHAT_CONFIRM = 2;
	/**
	 * 标题栏
	 */
	private TextView title1, title2, title3;
	/**
	 * 获取验证码界面
	 */
	private LinearLayout layout_Getpsw;
	/**
	 * 获取短信验证码按钮
	 */
	private Button getPSW;
	/**
	 * 获取验证码界面电话号码输入框
	 */
	private EditText phone;
	/**
	 * 电话号码
	 */
	private String phonenum;

	/**
	 * Filled only by validSmsCode and sent as "code" in doConfirm, so the update carries the code
	 * the server last checked. It stays empty until then.
	 */
	private String code = "";
	/**
	 * 输入短信验证码界面
	 */
	private LinearLayout layout_Enter;
	/**
	 * 立即注册按钮
	 */
	private Button regisetr;
	/**
	 * 收不到短信 再次发送按钮
	 */
	private Button sendAgain;
	/**
	 * 输入短信密码
	 */
	private EditText smsPsw;
	/**
	 * 短信密码
	 */
	private String smsCode;

	/**
	 * 输入新密码界面
	 */
	private LinearLayout layout_NewPsw;

	/**
	 * 确认修改按钮
	 */
	private Button confirm;
	/**
	 * 新密码
	 */
	private EditText newPsw;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 确认新密码
	 */
	private EditText newPsw2;

	private TimeCount timeCount;

	/**
	 * Fully qualified class name from the extras. After a successful reset it is loaded by
	 * reflection.
	 */
	private String toActName;
	
	//语音验证码
	private DialogReq dialogReq;
	private MyDialog dialog;
	
	private View voiceView;
	private String dialogBody;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.forgetpsw);
		setContentView(R.layout.common_forgetpsw);
		LogMgr.getInstance(this).logClientInfo("ForgetPswAct");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			toActName = bundle.getString("toActName");
		}
		// 获取验证码
		title1 = (TextView) findViewById(R.id.txt_enter_phone);
		title2 = (TextView) findViewById(R.id.txt_sms_code);
		title3 = (TextView) findViewById(R.id.txt_new_psw);
		layout_Getpsw = (LinearLayout) findViewById(R.id.layout_getsmspassword);
		getPSW = (Button) findViewById(R.id.togetpassword);

		phone = (EditText) findViewById(R.id.register_togetpsw_phone);
		// Re-checked on every edit, so the button tracks the current text. An 11-digit string
		// starting with 1 enables it, while 10 digits or a leading 2 disables it.
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				phonenum = s.toString().trim();
				if (isMobileAllowable(phonenum)) {
					getPSW.setClickable(true);
					getPSW.setOnClickListener(ForgetPswAct.this);
					getPSW.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_press_anim));
				} else {
					getPSW.setClickable(false);
					getPSW.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 验证短信并修改密码

		layout_Enter = (LinearLayout) findViewById(R.id.layout_entersmspassword);

		regisetr = (Button) findViewById(R.id.register);
		sendAgain = (Button) findViewById(R.id.resendsms);
		sendAgain.setOnClickListener(this);

		smsPsw = (EditText) findViewById(R.id.phonepsw);
		// Any non-blank code enables the submit button. The button is named "register", but
		// validSmsCode is what it triggers.
		smsPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				smsCode = s.toString().trim();
				if (StringUtils.isNotBlank(s)) {
					regisetr.setClickable(true);
					regisetr.setOnClickListener(ForgetPswAct.this);
					regisetr.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_press_anim));
				} else {
					regisetr.setClickable(false);
					regisetr.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 输入新的密码
		layout_NewPsw = (LinearLayout) findViewById(R.id.layout_enternewpassword);
		confirm = (Button) findViewById(R.id.confirmpsw);
		newPsw = (EditText) findViewById(R.id.newpsw);
		// Compares the trimmed first entry with the untrimmed second entry, so both boxes gate the
		// confirm button symmetrically. newPsw2 is looked up below, which works because the
		// watcher only fires on later edits.
		newPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				password = s.toString().trim();
				if (StringUtils.isNotBlank(password) && password.equals(newPsw2.getText().toString())) {
					confirm.setClickable(true);
					confirm.setOnClickListener(ForgetPswAct.this);
					confirm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_press_anim));
				} else {
					confirm.setClickable(false);
					confirm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		newPsw2 = (EditText) findViewById(R.id.newpsw2);
		newPsw2.addTextChangedListener(new TextWatcher() {

			String temp;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Not trimmed, so "abc " here against a first entry of "abc" (trimmed from "abc ")
				// keeps confirm disabled.
				temp = s.toString();
				// Confirm becomes clickable only while the second entry equals the first,
				// non-blank password.
				if (StringUtils.isNotBlank(password) && temp.equals(password)) {
					confirm.setClickable(true);
					confirm.setOnClickListener(ForgetPswAct.this);
					confirm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_press_anim));
				} else {
					confirm.setClickable(false);
					confirm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		//语音验证码
		voiceView = findViewById(R.id.voice_view);
		// The voice-code entry starts hidden, and a successful voice request in getVoiceCode hides
		// it again.
		voiceView.setVisibility(View.GONE);
		voiceView.setOnClickListener(this);
		
		initStr();
		// 默认为获取验证码界面
		initGetpswView();

	}
	/*
	*语音验证码提示
	*/
	private void initStr(){
		 StringMgr sm = new StringMgr(this);
		 // Body text for the voice-code dialog, looked up under the key UPDATEPSW, with the
		 // literal used as the fallback.
		 dialogBody = sm.get("UPDATEPSW", "欢迎使用语音验证码，我们稍后将会以400电话通知您!");
	}
	/**
	 * 获取验证码界面
	 */
	private void initGetpswView() {
		// thin4 marks the active step title and thin3 the inactive ones. The same pattern repeats
		// in the other two init*View methods.
		title1.setTextColor(getResources().getColor(R.color.theme_font_thin4));
		title2.setTextColor(getResources().getColor(R.color.theme_font_thin3));
		title3.setTextColor(getResources().getColor(R.color.theme_font_thin3));
		layout_Getpsw.setVisibility(View.VISIBLE);
		layout_Enter.setVisibility(View.GONE);
		layout_NewPsw.setVisibility(View.GONE);
	}

	/**
	 * 输入短信验证码界面
	 */
	private void initEnterpswView() {
		title1.setTextColor(getResources().getColor(R.color.theme_font_thin3));
		title2.setTextColor(getResources().getColor(R.color.theme_font_thin4));
		title3.setTextColor(getResources().getColor(R.color.theme_font_thin3));
		layout_Getpsw.setVisibility(View.GONE);
		layout_Enter.setVisibility(View.VISIBLE);
		layout_NewPsw.setVisibility(View.GONE);
		// 120000 ms with 1000 ms ticks gives a two-minute resend lock, with the label counting
		// down once per second.
		timeCount = new TimeCount(120000, 1000);
		timeCount.start();
	}

	/**
	 * 输入新密码界面
	 */
	private void initNewPswView(JSONObject respon) {
		// Advances to the new-password step only on a true "success". Otherwise it shows the
		// server's "msg" and stays on the code step.
		if (respon.getBooleanValue("success")) {
			title1.setTextColor(getResources().getColor(
					R.color.theme_font_thin3));
			title2.setTextColor(getResources().getColor(
					R.color.theme_font_thin3));
			title3.setTextColor(getResources().getColor(R.color.theme_font_thin4));
			
			layout_Getpsw.setVisibility(View.GONE);
			layout_Enter.setVisibility(View.GONE);
			layout_NewPsw.setVisibility(View.VISIBLE);
		}else{
			Toast.makeText(this, respon.getString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	private void getSMSpsw() {

		// The mask stays up until smsHandler runs, because that handler is the one that unmasks.
		MaskHelper.mask(this, "正在向服务器发送请求....");

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phonenum);
		params.put("emm", LogMgr.getInstance(this).getModelPath("获取验证码"));
		HttpReq req = new HttpReq(GETSMS, params);
		HttpUtils.post(this, req, smsHandler);

		// Switches to the code step and starts the countdown as soon as the request is posted,
		// without waiting for the reply. smsHandler calls initEnterpswView again on success.
		initEnterpswView();
	}

	private boolean isSMSpswEmpty() {
		// Both conditions work on the trimmed text, so whitespace-only input counts as empty.
		return smsPsw.getText().toString().trim() == null
				|| smsPsw.getText().toString().trim().equals("");
	}

	private void validSmsCode() {
		if (!isSMSpswEmpty()) {
			code = smsPsw.getText().toString().trim();
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", phonenum);
			params.put("smsCode", code);
			HttpReq req = new HttpReq(VALID_SMS, params);
			// The tag makes the shared handler send this reply to initNewPswView.
			req.setWhat(WHAT_VALID_SMS);
			req.setShouldCache(false);
			req.setMaskText("正在校验短信密码....");
			HttpUtils.post(this, req, handler);
		} else {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	private void doConfirm() {
		// Reads the field again rather than using password. Both are trimmed, so they hold the
		// same value.
		String p1 = newPsw.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phonenum);
		params.put("password", p1);
		params.put("code", code);
		HttpReq req = new HttpReq(UPDATE_PSW, params);
		req.setWhat(WHAT_CONFIRM);
		req.setShouldCache(false);
		req.setMaskText("正在提交....");
		HttpUtils.post(this, req, handler);

	}

	private Handler smsHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			MaskHelper.unmask(ForgetPswAct.this);
			Bundle b = msg.getData();
			// The HTTP layer delivers the raw response body under the "response" key of the
			// message data.
			String rp = b.getString("response");
			JSONObject jo = JSONObject.parseObject(rp);

			if (jo.getBooleanValue("success")) {
				initEnterpswView();
			} else {
				String warnString = jo.getString("msg");
				Toast.makeText(ForgetPswAct.this, warnString,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Serves both validation and confirmation. The nested "params" JSON is parsed for every reply,
	 * but only onConfirm receives it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			String rp = b.getString("response");
			JSONObject object = JSONObject.parseObject(rp);
			String para = object.getString("params");
			JSONObject params = JSONObject.parseObject(para);
			switch (msg.what) {
			case WHAT_VALID_SMS: {
				initNewPswView(object);
				break;
			}
			case WHAT_CONFIRM:
				onConfirm(object, params);
				break;
			}
		}

	};

	private void onConfirm(JSONObject response, JSONObject params) {
		if (response.getBooleanValue("success")) {
			// 修改成功然后使用登录状态
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			// The user record arrives as a JSON string nested under "result", while the token sits
			// at the top level of the response.
			String resultStr = response.getString("result");
			JSONObject result = JSONObject.parseObject(resultStr);
			UserInfo userInfo = new UserInfo();
			userInfo.setLoginName(result.getString("USER_NAME"));
			MainApp.getUserMgr().setUserInfo(userInfo, result);

			SecretInfo secretInfo = new SecretInfo();
			secretInfo.setToken(response.getString("token"));
			MainApp.getSecretMgr().setSecretInfo(secretInfo);

			// getIntValue yields 0 when CAR_ID is absent, so 0 means no car is stored.
			int carId = result.getIntValue("CAR_ID");

			if (carId != 0) {
				CarInfo car = new CarInfo();
				car.setBrandImg(result.getString("BRAND_LOGO"));
				car.setBrandName(result.getString("BRAND_NAME"));
				car.setTypeName(result.getString("TYPE_NAME"));
				car.setLabelCn(result.getString("CAR_NAME"));
				car.setImg(result.getString("CAR_IMG"));
				car.setCuid(result.getString("CAR_ID"));
				car.setCylinderCount(result.getIntValue("CYLINDER_COUNT"));
				car.setFirstMaintenanceKm(result
						.getIntValue("FIRST_MAINTENANCE_KM"));
				car.setPeriodMaintenanceKm(result
						.getIntValue("PERIOD_MAINTENANCE_KM"));
				car.setPeriodMaintenanceMonth(result
						.getIntValue("PERIOD_MAINTENANCE_MONTH"));
				MainApp.getCarMgr().setCarInfo(car);
			}

			if (StringUtils.isNotBlank(toActName)) {
				// 跳转到toAct
				try {
					// The current extras, including toActName, are passed on to the target
					// activity. An unknown class name shows an error toast and closes the screen.
					ActivityHelper.replaceAct(this, Class.forName(toActName),
							getIntent().getExtras());
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, "参数错误！", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				finish();
			}
		} else {
			Toast.makeText(this, "登录发生错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.togetpassword) {
			getSMSpsw();
		} else if (view.getId() == R.id.register) {
			validSmsCode();
		} else if (view.getId() == R.id.resendsms) {
			getSMSagagin();
		}else if(view == confirm){
			doConfirm();
		}else if(view == voiceView){
			dialogVoiceCode(dialogBody);
		}
	}
	
	private void dialogVoiceCode(String body) {
		// 提示弹出框
		showdialog(body);
		
	}
	private void showdialog(String body){
		try {
			// The request is built once and reused. createDialog also caches its dialog, so the
			// body text from the first call is the one shown.
			if (dialogReq == null) {
				dialogReq = new DialogReq(createDialog(body));
			}
			DialogUtils.showDialog(this, dialogReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public boolean checkPhone(String phone) {
		// Same pattern as isMobileAllowable: a 1 followed by exactly ten digits.
		Pattern pattern = Pattern.compile("^(1)\\d{10}$");
		Matcher matcher = pattern.matcher(phone);

		return matcher.matches();
	}

	/**
	 * While it runs, each tick disables resend and shows the whole seconds left. For example,
	 * 65400 ms / 1000 gives "(65)秒". onFinish re-enables the button.
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendAgain.setBackgroundResource(R.drawable.button_press_anim);
			sendAgain.setClickable(true);
			sendAgain.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {

			sendAgain.setClickable(false);
			sendAgain.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_unclick_draw));
			sendAgain.setText("(" + millisUntilFinished / 1000 + ")秒");
		}
	}

	/**
	 * Unlike getSMSpsw, this sends no "emm" value and does not change the step. smsHandler2
	 * restarts the countdown only on success.
	 */
	private void getSMSagagin() {

		MaskHelper.mask(this, "正在向服务器发送请求....");

		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phonenum);
		HttpReq req = new HttpReq(GETSMS, params);
		HttpUtils.post(this, req, smsHandler2);

	}

	private Handler smsHandler2 = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			MaskHelper.unmask(ForgetPswAct.this);
			Bundle b = msg.getData();
			String rp = b.getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			// A fresh timer is created for every reply but started only when the server reports
			// success.
			timeCount = new TimeCount(120000, 1000);
			if (jo.getBooleanValue("success")) {
				Toast.makeText(ForgetPswAct.this, "短信正发送至您手机...",
						Toast.LENGTH_SHORT).show();
				timeCount.start();
			} else {
				String reason = jo.getString("msg");
				Toast.makeText(ForgetPswAct.this, reason, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	/**
	 * 是否符合手机号码格式
	 */
	private boolean isMobileAllowable(String mobileNum) {
		Pattern pattern = Pattern.compile("^(1)\\d{10}$");
		Matcher matcher = pattern.matcher(mobileNum);
		return matcher.matches();
	}
	
	private MyDialog createDialog(String body) {
		if (dialog == null) {
			dialog = new MyDialog(this);
			dialog.setTitle(getString(R.string.register_get_smscode));
			dialog.setBody(body);

			dialog.setLeftButtonText(getString(R.string.button_cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// dialogReq is set by showdialog before the dialog appears, so it is
							// non-null by the time a button is clicked.
							dialogReq.dismiss();
						}
					});
			dialog.setRightButtonText(getString(R.string.button_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 语音验证码
							getVoiceCode(phonenum, "");
							dialogReq.dismiss();
						}
					});
		}
		return dialog;

	}
	
	private void getVoiceCode(String phonenum, String inviteCode) {
		MaskHelper.mask(this, "正在向服务器发送请求");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phonenum);
		params.put("inviteCode", inviteCode);
		HttpReq req = new HttpReq(EnvMgr.getAppCtx()
				+ "/UserAction/registerVoiceCode.do", params);
		HttpUtils.post(this, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MaskHelper.unmask(ForgetPswAct.this);
				Bundle b = msg.getData();
				String rp = b.getString("response");
				JSONObject json = JSONObject.parseObject(rp);
				json.getString("msg");
				if (json.getBooleanValue("success")) {
					voiceView.setVisibility(View.GONE);

				} else {
					
					Toast.makeText(ForgetPswAct.this, json.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

}
