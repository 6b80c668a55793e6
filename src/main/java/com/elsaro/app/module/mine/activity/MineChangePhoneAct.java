/*
 * Changes the account's mobile number in two requests that share one handler: one asks for an SMS
 * code for the typed number, the other sends the number with that code. Both clicks run the same
 * number check. Requests are tagged with a what value so the handler can tell the replies apart.
 * After a successful change the cached user info gets the new number and the caller receives
 * RESULT_OK.
 */
package com.elsaro.app.module.mine.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 更改/绑定手机号：向新号码发短信验证码，凭验证码更改；标题可由"title"指定
 */
public class MineChangePhoneAct extends BaseActionBarReturnAct implements View.OnClickListener {
	/**
	 * Tags set on each request and read back as msg.what in the handler.
	 */
	private static final int WHAT_SMS = 1;
	private static final int WHAT_CHANGE = 2;
	private EditText mobileText, codeText;
	private View getCodeBtn, confirmBtn;
	/**
	 * The last number that passed the check. The handler writes it into the user info after a
	 * successful change.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		setTitle(title != null ? title : getString(R.string.mine_change_phone_title));
		setContentView(R.layout.mine_change_phone);
		mobileText = (EditText) findViewById(R.id.mine_change_phone_mobile);
		codeText = (EditText) findViewById(R.id.mine_change_phone_code);
		getCodeBtn = findViewById(R.id.mine_change_phone_getcode);
		getCodeBtn.setOnClickListener(this);
		confirmBtn = findViewById(R.id.mine_change_phone_confirm);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// For example, a 1 followed by ten digits passes, while a ten-digit number or one starting
		// with another digit is rejected.
		mobile = mobileText.getText().toString().trim();
		// 与找回密码相同的号码规则：1开头的11位数字
		if (!mobile.matches("^(1)\\d{10}$")) {
			Toast.makeText(this, R.string.mine_change_phone_wrong_mobile, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		HttpReq req;
		// Any clicked view other than getCodeBtn is treated as the confirm button.
		if (v == getCodeBtn) {
			req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/auth/changeMobileSmsCode.do", params);
			req.setWhat(WHAT_SMS);
		} else {
			String code = codeText.getText().toString().trim();
			// A blank SMS code stops here without any message.
			if (StringUtils.isBlank(code)) {
				return;
			}
			params.put("smsCode", code);
			req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/auth/changeMobile.do", params);
			req.setWhat(WHAT_CHANGE);
		}
		req.setShouldCache(false);
		req.setShowMask(true);
		HttpUtils.post(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			// A failure from either request shows the server's msg text.
			if (!jo.getBooleanValue("success")) {
				Toast.makeText(MineChangePhoneAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			} else if (msg.what == WHAT_SMS) {
				Toast.makeText(MineChangePhoneAct.this, R.string.mine_change_phone_sms_sent, Toast.LENGTH_SHORT).show();
			} else {
				// Updates the cached user info in place and saves it through the user manager, so
				// other screens read the new number.
				UserInfo userInfo = MainApp.getUserMgr().getUserInfo();
				userInfo.setMobilephone(mobile);
				MainApp.getUserMgr().setUserInfo(userInfo);
				Toast.makeText(MineChangePhoneAct.this, R.string.mine_change_phone_success, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
