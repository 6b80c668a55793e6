/*
 * Shows a sign-in form and posts the entered name and password to the login endpoint. On success
 * it stores the returned user, token and car data, then closes itself and may open a follow-up
 * screen. onCreate wires the views and prefills the name, and the password watcher decides when
 * the login button works. A button click or the Enter key calls doLogin, which sets locked, masks
 * the screen and posts asynchronously. The reply arrives in handler on the UI thread, which
 * unmasks, shows the server message on failure and clears locked at the end.
 */
package com.elsaro.app.module.common.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 登录
 */
public class LoginAct extends BaseActionBarReturnAct implements View.OnKeyListener, View.OnClickListener {

	private EditText fieldUser;
	private EditText fieldPwd;
	private TextView msgView;
	private TextView doRegister;
	private TextView forgetpassword;
	private Button loginBtn;
	private String loginName;
	private String password;
	/**
	 * Target screen name read from the launching extras. When it is non-blank, handler opens the
	 * next screen through JSMgr with those same extras after a successful login.
	 */
	private String toActName;
	private String userStr;
	private final String  loginActLogin = "LoginActLogin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle(R.string.login);
		// 登录后要跳转的Activity及标题参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			toActName = bundle.getString("toActName");
			String title = bundle.getString("title");
			if (title != null && !title.isEmpty()) {
				setTitle(title);
			}
		}
		fieldUser = (EditText) findViewById(R.id.field_login_user);
		List<UserInfo> userList = MainApp.getUserMgr().getHisUserInfoList();
		if (userList != null && userList.size()>0) {
			//获取上次登录的user名
			UserInfo lastUser = userList.get(userList.size()-1);
			fieldUser.setText(lastUser.getLoginName());
		}
		fieldPwd = (EditText) findViewById(R.id.filed_login_password);
		fieldPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Re-evaluated only on password edits. The button becomes clickable and gets its
				// listener when both the trimmed password and the user name are non-blank. For
				// example, user "a" with password "  " stays disabled.
				password = s.toString().trim();
				if (StringUtils.isNotBlank(password)&&StringUtils.isNotBlank(fieldUser.getText().toString())) {
					loginBtn.setClickable(true);
					loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
					loginBtn.setOnClickListener(LoginAct.this);
				}else {
					 loginBtn.setClickable(false);
					 loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		msgView = (TextView) findViewById(R.id.field_login_msg);
		fieldPwd.setOnKeyListener(this);
		loginBtn = (Button) findViewById(R.id.btn_login_login);
		doRegister = (TextView) findViewById(R.id.login_reg);
		doRegister.setOnClickListener(this);
		forgetpassword=(TextView)findViewById(R.id.forget_password);
		forgetpassword.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View view) {
		// These extras name the home screen as the follow-up target for the register and
		// forgot-password screens. The login branch does not use them.
		Bundle bundle = new Bundle();
		bundle.putString("toActName", "com.elsaro.app.module.home.activity.HomeAct");
		if (view == loginBtn) {
			doLogin();
		}else if (view == doRegister) {
			ActivityHelper.toAct(this, RegisterAct.class,bundle);
		}else if (view == forgetpassword) {
			ActivityHelper.toAct(this, ForgetPswAct.class,bundle);
		}
	}


	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Enter in the password field submits only while no login request is pending. Returning
		// false lets the key event continue to normal handling.
		if (view.getId() == R.id.filed_login_password && keyCode == KeyEvent.KEYCODE_ENTER && !locked) {
			Log.i("LoginAct", "点击回车");
			// 提交登录
			doLogin();
		}
		return false;
	}

	private void doLogin() {
		lock();
		MaskHelper.mask(this, "正在登录，请稍侯……");

		Map<String, String> params = new HashMap<String, String>(); // 参数
		loginName = fieldUser.getText().toString();
		// Reads the raw, untrimmed field text and shadows the trimmed field that the watcher
		// keeps.
		String password = fieldPwd.getText().toString();
		params.put("username", loginName);
		params.put("password", password);
		// Besides the credentials, the request carries the device IMEI as tokenKey and a log path
		// for this screen under emm.
		params.put("isEncrypt", "false");
		params.put("tokenKey", MainApp.getDeviceMgr().getDeviceInfo().getImei());
		params.put("emm", LogMgr.getInstance(this).getModelPath("LoginAct"));
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/json/login.do", params);
		// Caching is off, so each login attempt reaches the server.
		req.setShouldCache(false);
		HttpUtils.post(this, req, handler);
	}

	/**
	 * Set by doLogin and cleared by handler after the reply. Only the Enter-key path reads it.
	 */
	private boolean locked=false;

	private synchronized void lock() {
		locked = true;
	}

	private synchronized void unlock() {
		locked = false;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MaskHelper.unmask(LoginAct.this);
			String rp = msg.getData().getString("response");
			// The whole reply text is parsed. getBooleanValue yields false when the success key is
			// absent, so such replies take the failure branch.
			JSONObject jo = JSONObject.parseObject(rp);
			boolean succ = jo.getBooleanValue("success");
			if (succ) {
				MaskHelper.unmask(LoginAct.this);
				msgView.setText("");
				msgView.setVisibility(View.INVISIBLE);
				// 存放用户信息
				String resultStr = jo.getString("result");
				// result is itself a JSON string, so it is parsed a second time to reach the user
				// fields.
				JSONObject result = JSONObject.parseObject(resultStr);

				// 存放用户信息
				UserInfo userInfo = new UserInfo();
				userInfo.setLoginName(loginName);
				MainApp.getUserMgr().setUserInfo(userInfo, result);

				SecretInfo secretInfo = new SecretInfo();
				secretInfo.setToken(jo.getString("token"));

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

				// 登录成功后跳转
				if (StringUtils.isNotBlank(toActName)) {
					try {
						JSMgr js = new JSMgr(LoginAct.this);
						Bundle bundle = getIntent().getExtras();
						// 先关闭自己再跳转
						ActivityHelper.finish(LoginAct.this);
						// If building or launching the target throws, a toast is shown and this
						// screen still closes.
						js.toAct(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(LoginAct.this, "参数错误！", Toast.LENGTH_SHORT).show();
						ActivityHelper.finish(LoginAct.this);
						return;
					}
				} else {
					ActivityHelper.finish(LoginAct.this);
				}
			} else {
				msgView.setText(jo.getString("msg"));
				msgView.setVisibility(View.VISIBLE);
			}
			MaskHelper.unmask(LoginAct.this);
			unlock();
		}

	};

}
