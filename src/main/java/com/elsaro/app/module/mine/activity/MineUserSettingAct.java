/*
 * Android settings screen with a menu grid filled from a local menu store and a logout area that
 * is shown only while a user is signed in. Tapping the logout button opens a confirm dialog.
 * Confirming sends a logout request, clears the local user state, hides the logout area and brings
 * the home screen to the top.
 */
package com.elsaro.app.module.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.data.JsonParse;
import com.elsaro.app.db.HomeMenuDB;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.view.MenuGridView;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.List;

public class MineUserSettingAct extends BaseActionBarReturnAct implements
										OnClickListener {
	private View loginView;
	private Button loginOutBtn;
	private MenuGridView grid;
	private JsonParse parse;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setShowWifiView(false);
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_users_setting);
		setContentView(R.layout.mine_user_setting);
		loginView = findViewById(R.id.login_view);
		loginOutBtn = (Button) findViewById(R.id.user_setting_login);
		loginOutBtn.setOnClickListener(this);
		grid = (MenuGridView) findViewById(R.id.user_setting_view);
		
		LogMgr.getInstance(this).logClientInfo("用户设置");
		
		initAct();
	}

	private void initAct() {
		// A null user info means no one is signed in, so the logout area is hidden.
		if (MainApp.getUserMgr().getUserInfo() == null) {
			loginView.setVisibility(View.GONE);
		} else {
			loginView.setVisibility(View.VISIBLE);
		}
		grid.setDatas(getDatas());
	}

	private List<JSONObject> getDatas() {
		return HomeMenuDB.getInstance().getUserSettingMenu(this);
	}
	@Override
	public void onClick(View v) {
		// Only the logout button is registered with this listener, so other views never reach
		// here.
		if (v == loginOutBtn) {
			showDialog();
		}
	}
	private void showDialog() {
		MyDialog dialog = new MyDialog(this);
		final DialogReq req = new DialogReq(dialog);
		dialog.setTitle("退出登录");
		dialog.setBody(getResources().getString(R.string.ask_to_loginout));
		// The left button confirms and runs the logout. The right button only dismisses the dialog
		// through its request wrapper.
		dialog.setLeftButtonText(getResources().getString(R.string.button_ok), new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						LoginOut();
					}
				});
		dialog.setRightButtonText(getResources().getString(R.string.button_cancel), new OnClickListener() {

					@Override
					public void onClick(View view) {
						req.dismiss();
					}
				});
		DialogUtils.showDialog(this, req);
	}
	private void LoginOut() {
		// The URL joins the app context path with a tag naming this screen and action.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx()
				+ "/json/loginout.do?emm="+LogMgr.getInstance(this).getModelPath("MineUserSettingAct_LoginOut"));
		req.setShowMask(false);
		req.setShouldCache(false);
		// No callback is passed, so the response is ignored and the local logout below runs at
		// once without waiting for the server.
		HttpUtils.get(this, req, null);
		MainApp.getUserMgr().logOut();
		loginView.setVisibility(View.GONE);
		// Puts the home screen on top, so the user leaves this settings screen after logging out.
		ActivityHelper.replaceAct2Top(this, HomeAct.class, null);
	}
}
