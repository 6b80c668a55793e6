/*
 * Shows the launch screen, sends a server init request and opens HomeAct after two seconds.
 * onCreate picks the layout. If start info is stored under SHARESTORE_STARTINFO, the inflated
 * layout is wrapped in IndexDynamicView; otherwise the plain layout is shown with an image and a
 * button that plays the add-to-cart animation. init sends the request and schedules the move to
 * HomeAct separately, so the switch does not wait for the response. A successful response updates
 * car or user state and passes version info to the update manager.
 */
package com.elsaro.app.module.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.home.view.IndexDynamicView;
import com.elsaro.app.view.AddCartAnimationView;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class IndexAct extends Activity {

	public static final String SHARESTORE_STARTINFO = "sharestore_startinfo";

	/** 实现抛物线动画的view */
	AddCartAnimationView addCartAnimationView;
	Button buyBtn;
	Button b2;
	ImageView addCartIcon;
	TextView t1;

	View view;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		ActivityMgr.getInstance().addActivity(this);
		JSONObject jo = (JSONObject) SpUtils.getJson(this, SHARESTORE_STARTINFO);

		// The layout is inflated without a parent so it can serve either as the whole content or
		// inside IndexDynamicView.
		view = LayoutInflater.from(this).inflate(R.layout.index, null);

		if (jo != null) {// 首页广告信息

			View v = new IndexDynamicView(this, view);

			setContentView(v);
		} else {
			setContentView(view);

			buyBtn = (Button) findViewById(R.id.memberhip_list_item_buybtn);

			addCartAnimationView = (AddCartAnimationView) findViewById(R.id.addCartAnimationView);

			addCartIcon = (ImageView) findViewById(R.id.add_cart_icon);
			ImageReq req = new ImageReq(addCartIcon, EnvMgr.getImageServerCtx() + "images/user/20aa45d37b34428587d43bf5aa2d6db7.jpg");
			req.setShouldCache(false);
			ImageUtils.get(this, req);
			buyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					addCartAnimationView.startAnima();
				}
			});
		}

		init();

	}

	private void init() {
		// 系统初始化
		systemInit("nortevia");
		// 延时跳转
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The Handler is created on the main thread in onCreate, so this runs on the UI
				// thread.
				ActivityHelper.toAct(IndexAct.this, HomeAct.class, null);
			}
		}, 2000);
	}

	/**
	 * 系统初始化
	 */
	private void systemInit(String client) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			int curVersionCode = info.versionCode;// 版本号
			// If the package lookup fails, versionCode is left out of the request and the IMEI is
			// still sent.
			params.put("versionCode", curVersionCode + "");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		params.put("imei", MainApp.getDeviceMgr().getDeviceInfo().getImei());

		// The client name goes in the query string, while versionCode and imei are passed as the
		// request parameters.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/SysAction/initNew.do?client=" + client, params);

		HttpUtils.post(this, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The raw body arrives in the message bundle under "response"; when success is
				// false or absent, getBooleanValue gives false and the network-failure toast is
				// shown.
				Bundle data = msg.getData();
				String rp = data.getString("response");// 接口返回数据
				JSONObject jo = JSONObject.parseObject(rp);
				boolean sc = jo.getBooleanValue("success");// 返回值标识
				// 返回业务参数
				if (sc) {
					@SuppressWarnings("deprecation")
					String resultStr = jo.getString("result");
					// result holds a JSON string, so it is parsed a second time before the user
					// and version objects are read.
					JSONObject result = JSONObject.parseObject(resultStr);
					JSONObject user = result.getJSONObject("user");
					// A missing user object passes null, which leads setUserInfo to clear the
					// stored user info or log out.
					setUserInfo(user);

					// 版本信息
					JSONObject version = result.getJSONObject("version");
					MainApp.getUpdateMgr().update(IndexAct.this, version);
				} else {
					Toast.makeText(IndexAct.this, "网络不给力！", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 设置用户信息<br>
	 * user不为空，设置车辆信息<br>
	 * user空：若carmgr无车辆信息，说明未登录过，登出；反之，若有车辆，清除UserMgr对象信息
	 * 
	 * @param user
	 */
	private void setUserInfo(JSONObject user) {
		if (user != null) {
			MainApp.getCarMgr().setJSONCarInfo(user);
		} else {
			if (MainApp.getCarMgr().getCarInfo() != null) {
				// 已登录过，清除UserMgr数据
				MainApp.getUserMgr().clearUserInfo();
			} else {
				// 未登录过
				MainApp.getUserMgr().logOut();
			}
		}
	}

}
