/*
 * Sends the activation code the user types to the server and, on success, confirms with a toast
 * and moves to the coupon wallet through ActivityHelper.replaceAct.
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
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 激活卡券：输入激活码，成功后转到我的券包
 */
public class MineBonusActiveAct extends BaseActionBarReturnAct implements View.OnClickListener {
	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_bonus_active_title);
		setContentView(R.layout.mine_bonus_active);
		codeText = (EditText) findViewById(R.id.mine_bonus_active_code);
		findViewById(R.id.mine_bonus_active_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String code = codeText.getText().toString().trim();
		if (StringUtils.isBlank(code)) {
			return;
		}
		// The trimmed code is the only parameter sent.
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/BonusAction/auth/activeBonus.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.post(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The response string arrives under the response key of the message data.
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				Toast.makeText(MineBonusActiveAct.this, R.string.mine_bonus_active_success, Toast.LENGTH_SHORT).show();
				ActivityHelper.replaceAct(MineBonusActiveAct.this, MineBonusAct.class, null);
			} else {
				// On failure the server's msg text is shown and the user stays on the form to
				// correct the code.
				Toast.makeText(MineBonusActiveAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
