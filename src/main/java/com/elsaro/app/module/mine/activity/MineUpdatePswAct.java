/*
 * A two-step password change screen: step one sends an SMS code and checks it with the server, and
 * step two submits the new password. The phone used is the stored mobile number (shown masked) or,
 * when none is stored, a number the user types in. Each request is posted with a request code, and
 * every reply comes back to the one handler, which dispatches on that code when the JSON "success"
 * flag is true and otherwise toasts the server's "msg". Text watchers enable buttons only for
 * valid input and keep mobileNum, code and password up to date, and onClick sends those shared
 * fields. A successful update replaces the stored user, token and car data and closes the screen.
 */
package com.elsaro.app.module.mine.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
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

/**
 * 修改密码
 */
public class MineUpdatePswAct extends BaseActionBarReturnAct implements
		View.OnClickListener {


	/**
	 * Request codes set as the HttpReq "what" so the shared handler can tell replies apart; the
	 * two SMS codes call the same endpoint and differ only in which button gets the countdown.
	 */
	private static final int GET_SMS_CODE = 1111;
	private static final int GET_SMS_CODE_USER = 1112;
	private static final int CHECK_SMS_CODE = 2222;
	private static final int UPDATE_PSW = 3333;

	private MyDialog dialog;
	private DialogReq dialogReq;
	/**
	 * userVaildView is shown when a stored phone exists and vaildView when it does not;
	 * phone_smscode holds step one and updateView holds step two.
	 */
	private View userVaildView,vaildView,phone_smscode,updateView;
	private TextView userPhone;
	private TextView userName;
	private TextView txt1;
	private TextView txt2;
	private EditText smsCodeMobile;
	private EditText userSmsCode;
	private EditText smsCode;
	private EditText pswEdit;
	private EditText pswAgaginEdit;
	private Button getSmsUser;
	private Button getSms;
	private Button sumbit;
	private UserInfo userInfo;
	/**
	 * Starts as the stored phone and is overwritten by every edit of the typed-number field.
	 */
	private String mobileNum;
	private String code;
	private String password;
	private View voiceView;
	private Button vaildCode;
	private String dialogBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_user_psw_update);
		setTitle(R.string.change_password);
		
		// 客户端统计日志
		LogMgr.getInstance(this).logClientInfo("MineUpdatePswAct");
		
		// Seeding mobileNum here lets the stored-phone path request and check a code without the
		// user typing a number.
		userInfo=MainApp.getUserMgr().getUserInfo();
		mobileNum = userInfo.getMobilephone();
		userVaildView=findViewById(R.id.user_phone_view);
		vaildView=findViewById(R.id.user_null_phone_view);
		phone_smscode=findViewById(R.id.phone_smscode_vaild_view);
		updateView=findViewById(R.id.phone_update_psw_sumbit);
		userPhone=(TextView)findViewById(R.id.mine_users_phone);
		userName=(TextView)findViewById(R.id.mine_user_name);
		txt1=(TextView)findViewById(R.id.txt1);
		txt2=(TextView)findViewById(R.id.txt2);
		getSms = (Button) findViewById(R.id.mine_get_smscode);
		getSmsUser = (Button) findViewById(R.id.get_smscode_vaild);
		getSmsUser.setOnClickListener(this);
		vaildCode = (Button) findViewById(R.id.vaild_smscode);
		sumbit=(Button) findViewById(R.id.update_psw_sumbit);
		userSmsCode=(EditText) findViewById(R.id.user_phone_vaild_edit);
		smsCodeMobile= (EditText) findViewById(R.id.mine_phone_enter);
		voiceView = findViewById(R.id.voice_view);
		voiceView.setVisibility(View.GONE);
		voiceView.setOnClickListener(this);
		// getSms gets its click listener only here, so it does nothing until a valid number has
		// been typed; for example "13800001111" enables it and "1380000" disables it again.
		smsCodeMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mobileNum = s.toString().trim();
				if (isMobileAllowable(mobileNum)) {
					getSms.setClickable(true);
					getSms.setOnClickListener(MineUpdatePswAct.this);
					getSms.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
				}else{
					getSms.setClickable(false);
					getSms.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		smsCode=(EditText) findViewById(R.id.mine_user_vaild);
		pswEdit =(EditText)findViewById(R.id.mine_update_psw);
		// Submit is enabled only when the trimmed first password is non-blank and equals the
		// second field, which is compared untrimmed, so "abc" against "abc " keeps submit
		// disabled.
		pswEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				password = s.toString().trim();
				if (StringUtils.isNotBlank(password) && password.equals(pswAgaginEdit.getText().toString())) {
					sumbit.setClickable(true);
					sumbit.setOnClickListener(MineUpdatePswAct.this);
					sumbit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
				}else{
					sumbit.setClickable(false);
					sumbit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The first watcher reads this field only on a later text change, so assigning it after
		// that watcher is registered still works.
		pswAgaginEdit=(EditText) findViewById(R.id.mine_update_psw_again);
		// The same check runs from the second field because either field may be the last one
		// edited.
		pswAgaginEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringUtils.isNotBlank(password) && s.toString().equals(password)) {
					sumbit.setClickable(true);
					sumbit.setOnClickListener(MineUpdatePswAct.this);
					sumbit.setBackgroundDrawable(
							getResources().getDrawable(R.drawable.button_press_anim));
				}else{
					sumbit.setClickable(false);
					sumbit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Runs before updateVailView so the voice dialog body is ready before any view can open
		// it.
		initStr();
		updateVailView();



	}

	private void initStr(){
		dialogBody =  new StringMgr(this).get("UPDATEPSW","欢迎使用语音验证码，我们稍后将会以400电话通知您!");
	}

	/*
	 * 选择修改方式
	 * */
	private void updateVailView(){
		// Shows step one, hides step two, and swaps the txt1/txt2 colours to mark the active step;
		// updatePswView does the reverse.
		phone_smscode.setVisibility(View.VISIBLE);
		updateView.setVisibility(View.GONE);
		txt1.setTextColor(getResources().getColor(R.color.theme_font_thin4));
		txt2.setTextColor(getResources().getColor(R.color.theme_font_thin3));
		if (StringUtils.isNotBlank(userInfo.getMobilephone())) {
			userVaildView.setVisibility(View.VISIBLE);
			vaildView.setVisibility(View.GONE);
			// Characters at indexes 3 to 6 are masked, so "13812345678" is shown as "138****5678".
			StringBuffer buffer=new StringBuffer(userInfo.getMobilephone());
			buffer.replace(3, 7, "****");
			userPhone.setText(buffer.toString());
			// Only the field for the visible path gets a watcher, so code always comes from the
			// code field the user can see.
			userSmsCode.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					code = s.toString().trim();
					if (StringUtils.isNotBlank(s)) {
						vaildCode.setClickable(true);
						vaildCode.setOnClickListener(MineUpdatePswAct.this);
						vaildCode.setBackgroundDrawable(
								getResources().getDrawable(R.drawable.button_press_anim));
					}else{
						vaildCode.setClickable(false);
						vaildCode.setBackgroundDrawable(
								getResources().getDrawable(R.drawable.button_unclick_draw));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		}else {
			userVaildView.setVisibility(View.GONE);
			vaildView.setVisibility(View.VISIBLE);
			userName.setText(userInfo.getUserName());
			smsCode.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					code = s.toString().trim();
					if (StringUtils.isNotBlank(code)) {
						vaildCode.setClickable(true);
						vaildCode.setOnClickListener(MineUpdatePswAct.this);
						vaildCode.setBackgroundDrawable(
								getResources().getDrawable(R.drawable.button_press_anim));
					}else{
						vaildCode.setClickable(false);
						vaildCode.setBackgroundDrawable(
								getResources().getDrawable(R.drawable.button_unclick_draw));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	private void updatePswView(){
		phone_smscode.setVisibility(View.GONE);
		updateView.setVisibility(View.VISIBLE);
		txt2.setTextColor(getResources().getColor(R.color.theme_font_thin4));
		txt1.setTextColor(getResources().getColor(R.color.theme_font_thin3));
	}


	/**
	 * getSmsUser also sends mobileNum, which on the stored-phone path still holds the stored
	 * number; sumbit sends the code that was checked in step one.
	 */
	@Override
	public void onClick(View v) {
		if (v == getSms) {
			getSmsPhoneCode(mobileNum,GET_SMS_CODE);
		}else if (v == getSmsUser) {
			getSmsPhoneCode(mobileNum,GET_SMS_CODE_USER);
		}else if (v == vaildCode) {
			checkSmsCode(mobileNum,code);
		}else if (v == sumbit) {
			sumbitPsw(mobileNum,password,code);
		}else if(v == voiceView){
			dialogVoiceCode(dialogBody);
		}
	}



	// 验证手机号是否有效
	private boolean isMobileAllowable(String number) {
		// Accepts exactly 11 digits starting with 1; spaces or a "+" prefix fail.
		Pattern pattern = Pattern.compile("^(1)\\d{10}$");
		Matcher matcher = pattern.matcher(number);
		return matcher.matches();
	}

	//获取验证码
	private void getSmsPhoneCode(String number,int what){
		// The "what" value decides, in the handler, which button starts its countdown after the
		// code is sent.
		String url = EnvMgr.getAppCtx() + "/UserAction/updatePasswordSmsCode.do" ;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", number);
		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(false);
		req.setWhat(what);
		HttpUtils.post(this, req, handler);
	}

	//修改前验证手机
	private void checkSmsCode(String mobile,String capche){
		// On success the handler moves the screen to step two; on failure it only shows the server
		// message.
		String url = EnvMgr.getAppCtx() + "/UserAction/updatePasswordValidateSmsCode.do" ;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile",mobile);
		params.put("smscode",capche);

		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(false);
		req.setWhat(CHECK_SMS_CODE);
		HttpUtils.post(this, req, handler);

	}

	//提交修改
	private void sumbitPsw(String mobile,String password,String code){

		// The server receives the same mobile and code that were checked in step one, together
		// with the new password.
		String url = EnvMgr.getAppCtx() + "/UserAction/updatePassword.do" ;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile",mobile);
		params.put("password",password);
		params.put("code",code);


		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(false);
		req.setWhat(UPDATE_PSW);
		HttpUtils.post(this, req, handler);
	}

	/**
	 * The response arrives as a JSON string in the "response" extra; when "success" is false the
	 * switch is skipped, so no countdown starts and the screen stays on its current step.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject respone = JSONObject.parseObject(rp);
			boolean success = respone.getBooleanValue("success");
			if(success){
				switch (msg.what) {
					case GET_SMS_CODE:
						initGetSmsCode(respone,getSms);
						break;
					case GET_SMS_CODE_USER:
						initGetSmsCode(respone,getSmsUser);
						break;
					case CHECK_SMS_CODE:
						initCheckSmsCode(respone);
						break;
					case UPDATE_PSW:
						initUpdatePsw(respone);
						break;
				}
			}else{
				Toast.makeText(MineUpdatePswAct.this,
						respone.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
	};

	/**
	 * Counts down on the button that requested the code, disabling it and showing whole seconds
	 * left on every tick, then re-enables it with its label restored.
	 */
	private class TimeCount extends CountDownTimer {
		Button view;
		public TimeCount(long millisInFuture, long countDownInterval,Button view) {
			super(millisInFuture, countDownInterval);
			this.view = view;
		}

		@Override
		public void onFinish() {
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
			view.setText("获取验证码");
			view.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			view.setClickable(false);
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
			// Integer division truncates, so 119600 ms left shows "119".
			view.setText(millisUntilFinished / 1000 + "");
		}
	}

	private void initGetSmsCode(JSONObject object,Button view){


		// 验证码按钮倒计时
		new TimeCount(120000, 1000,view).start();// 第一个参数为总时长，第二个参数为间隔时长

	}

	//随机验证码验证成功
	private void initCheckSmsCode(JSONObject object){
		updatePswView();

	}

	/**
	 * "result" holds a JSON string, so it is parsed a second time; the fresh UserInfo carrying
	 * only the login name is passed to the user manager together with that parsed object.
	 */
	private void initUpdatePsw(JSONObject object){
		String resultStr = object.getString("result");
		JSONObject result = JSONObject.parseObject(resultStr);
		UserInfo userInfo = new UserInfo();
		userInfo.setLoginName(result.getString("USER_NAME"));
		MainApp.getUserMgr().setUserInfo(userInfo, result);
		SecretInfo secretInfo = new SecretInfo();
		secretInfo.setToken(object.getString("token"));
		MainApp.getSecretMgr().setSecretInfo(secretInfo);
		// getIntValue returns 0 when CAR_ID is missing, so the car is stored only when the reply
		// includes a non-zero car id.
		int carId=result.getIntValue("CAR_ID");
		if (carId!=0) {
			CarInfo car=new CarInfo();
			car.setBrandImg(result.getString("BRAND_LOGO"));
			car.setBrandName(result.getString("BRAND_NAME"));
			car.setTypeName(result.getString("TYPE_NAME"));
			car.setLabelCn(result.getString("CAR_NAME"));
			car.setImg(result.getString("CAR_IMG"));
			car.setCuid(result.getString("CAR_ID"));
			car.setCylinderCount(result.getIntValue("CYLINDER_COUNT"));
			car.setFirstMaintenanceKm(result.getIntValue("FIRST_MAINTENANCE_KM"));
			car.setPeriodMaintenanceKm(result.getIntValue("PERIOD_MAINTENANCE_KM"));
			car.setPeriodMaintenanceMonth(result.getIntValue("PERIOD_MAINTENANCE_MONTH"));
			MainApp.getCarMgr().setCarInfo(car);
		}
		Toast.makeText(MineUpdatePswAct.this, "修改成功", Toast.LENGTH_SHORT).show();
		finish();
	}



	/**
	 * 语音提示
     */
	private void dialogVoiceCode(String body){
		showdialog(body);
	}



	/**
	 * The DialogReq and the dialog are each built once and then reused, so the body passed on the
	 * first call is the one shown every time.
	 */
	private void showdialog(String body){
		try {
			if(dialogReq==null){
				dialogReq = new DialogReq(createDialog(body));
			}
			DialogUtils.showDialog(this, dialogReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MyDialog createDialog(String body){
		if(dialog==null){
			dialog = new MyDialog(this);
			dialog.setTitle(getString(R.string.register_get_smscode));
			dialog.setBody(body);
			dialog.setLeftButtonText(getString(R.string.button_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dialogReq has already been set by showdialog before this dialog can be
					// shown, so dismissing through it is possible.
					dialogReq.dismiss();
				}
			});
			dialog.setRightButtonText(getString(R.string.button_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The voice request sends the current mobileNum with an empty invite code.
					getVoiceCode(mobileNum,"");
					dialogReq.dismiss();
				}
			});
		}
		return dialog;
	}

	//获取语音验证码
	private void getVoiceCode(String phonenum, String inviteCode){
		// The mask stays up until the reply arrives; on success the voice entry is hidden,
		// otherwise the server message is toasted.
		MaskHelper.mask(MineUpdatePswAct.this, "正在向服务器发送请求");
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phonenum);
		params.put("inviteCode", inviteCode);
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/registerVoiceCode.do", params);
		HttpUtils.post(this, req, new Handler() {
			public void handleMessage(final android.os.Message msg) {
				MaskHelper.unmask(MineUpdatePswAct.this);
				String rp = msg.getData().getString("response");
				JSONObject json = JSONObject.parseObject(rp);
				json.getString("msg");
				if (json.getBooleanValue("success")) {
					voiceView.setVisibility(View.GONE);
					return;
				}

				Toast.makeText(MineUpdatePswAct.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
			};
		});
	}


}
