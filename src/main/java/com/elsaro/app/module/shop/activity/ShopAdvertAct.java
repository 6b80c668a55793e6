/*
 * Loads a service-category page for the current car and shows it in an AdvertIntroduceView.
 * onCreate uses the required non-blank "title" extra as the screen title, inflates the layout and
 * calls refreshData. refreshData masks the screen and sends a GET with the car ID. The handler
 * unmasks, parses the JSON reply, and either fills the view or shows the server's "msg" as a
 * toast.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.shop.view.AdvertIntroduceView;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 广告
 */
public class ShopAdvertAct extends BaseActionBarReturnAct {
	AdvertIntroduceView adView;// 广告VIew
	private CarInfo carInfo;
	/**
	 * Runs on the main thread when HttpUtils posts the reply; the raw body arrives under the
	 * "response" key of the message data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Unmasking comes first so the mask is lifted on both success and failure.
			MaskHelper.unmask(ShopAdvertAct.this);
			String rp = msg.getData().getString("response");
			JSONObject object = JSONObject.parseObject(rp);
			if (object.getBooleanValue("success")) {
				adView.entityView(object);
			} else {
				Toast.makeText(ShopAdvertAct.this, object.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (StringUtils.isBlank(bundle.getString("title"))) {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
		}
		setTitle(bundle.getString("title"));
		setContentView(R.layout.shop_advert_content);
		adView = (AdvertIntroduceView) findViewById(R.id.contentview);
		refreshData();
	}

	/**
	 * 获取广告详情
	 */
	private void refreshData() {
		MaskHelper.mask(this);
		String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/PackageAction/getSpcategory.do").toString();

		Map<String, String> params = new HashMap<String, String>();

		// With no car selected, carId is sent as an empty string.
		params.put("carId", getCarid());

		HttpReq req = new HttpReq(url, params);

		HttpUtils.get(ShopAdvertAct.this, req, handler);
	}

	private String getCarid() {
		carInfo = MainApp.getCarMgr().getCarInfo();
		// Also stores the looked-up car info in the carInfo field.
		return carInfo == null ? "" : carInfo.getCuid();
	}
}
