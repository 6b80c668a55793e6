/*
 * Lets the user edit the default car's plate, frame number and engine number, saves them to the
 * server, then opens the insurance record result screen. onCreate loads the car from the car
 * manager and fills the form, splitting the plate into its first character and the rest, and the
 * prefix picker view replaces that first character. A query click writes the edited values into
 * carInfo and posts them. The handler stores carInfo as the current car and moves on only when the
 * response reports success.
 */
package com.elsaro.app.module.ensurancerecord.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserCarInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.view.CarInfoBarView;
import com.elsaro.app.module.common.view.CarLisencePrefixView;
import com.elsaro.app.module.mine.activity.MineCarAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 查出险：填写默认车辆的车牌、车架号、发动机号，保存后查询历史保单及理赔记录
 */
public class CarInfoAct extends BaseActionBarReturnAct implements View.OnClickListener {
	private UserCarInfo carInfo;
	private TextView prefixText;
	private View prefixLayout, queryBtn;
	private EditText lisenceText, frameNoText, engineNoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.car_info_title);
		carInfo = MainApp.getCarMgr().getMyCarInfo();
		// With no default car the activity replaces itself with the garage screen and returns
		// before setContentView, so none of the view fields are assigned.
		if (carInfo == null) {
			// 还没有默认车辆，先到我的车库
			Toast.makeText(this, R.string.car_info_no_car, Toast.LENGTH_SHORT).show();
			ActivityHelper.replaceAct(this, MineCarAct.class, null);
			return;
		}
		setContentView(R.layout.ensurance_car_info);
		((CarInfoBarView) findViewById(R.id.car_info_bar)).setData(carInfo);
		prefixText = (TextView) findViewById(R.id.car_info_prefix);
		prefixText.setOnClickListener(this);
		prefixLayout = findViewById(R.id.car_info_prefix_layout);
		lisenceText = (EditText) findViewById(R.id.car_info_lisence);
		frameNoText = (EditText) findViewById(R.id.car_info_frame_no);
		engineNoText = (EditText) findViewById(R.id.car_info_engine_no);
		queryBtn = findViewById(R.id.car_info_query);
		queryBtn.setOnClickListener(this);
		((CarLisencePrefixView) findViewById(R.id.car_info_prefix_view)).setOnPrefixSelectListener(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				// The picker passes the chosen prefix string as the first callback argument, and
				// hiding the layout closes the picker once a choice is made.
				prefixText.setText((String) objects[0]);
				prefixLayout.setVisibility(View.GONE);
			}
		});
		// 车牌首字为省份简称
		String lisence = carInfo.getCarLisence();
		// Needs at least two characters. A null, empty or one-character plate leaves both fields
		// at their layout defaults. For example, a seven-character plate gives a one-character
		// prefix and six characters in the text field.
		if (StringUtils.length(lisence) > 1) {
			prefixText.setText(lisence.substring(0, 1));
			lisenceText.setText(lisence.substring(1));
		}
		frameNoText.setText(carInfo.getCarFrameNo());
		engineNoText.setText(carInfo.getCarEngineNo());
	}

	@Override
	public void onClick(View v) {
		if (v == prefixText) {
			// Tapping the prefix toggles the picker panel open or closed.
			prefixLayout.setVisibility(prefixLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v == queryBtn) {
			// Only the part after the prefix is trimmed and upper-cased, and the prefix text is
			// used as shown. The values are written into carInfo before the request, so they
			// remain there even if saving fails.
			carInfo.setCarLisence(prefixText.getText().toString() + lisenceText.getText().toString().trim().toUpperCase());
			carInfo.setCarFrameNo(frameNoText.getText().toString().trim());
			carInfo.setCarEngineNo(engineNoText.getText().toString().trim());
			Map<String, String> params = new HashMap<String, String>();
			// Concatenating with an empty string turns the id into the String that the parameter
			// map needs.
			params.put("mycarsId", carInfo.getMycarsId() + "");
			params.put("carLisence", carInfo.getCarLisence());
			params.put("carFrameNo", carInfo.getCarFrameNo());
			params.put("carEngineNo", carInfo.getCarEngineNo());
			HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarOwnerAction/saveCarOwnerInfo.do", params);
			req.setShowMask(true);
			req.setShouldCache(false);
			HttpUtils.post(this, req, handler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				// Only after the server reports success is the edited car stored as the app's
				// current car. The result screen then receives the car id as a string extra.
				MainApp.getCarMgr().setMyCarInfo(carInfo);
				Bundle bundle = new Bundle();
				bundle.putString("mycarsId", carInfo.getMycarsId() + "");
				ActivityHelper.toAct(CarInfoAct.this, EnsuranceRecordResultAct.class, bundle);
			} else {
				// On failure the server's msg text is shown and the user stays on the form to try
				// again.
				Toast.makeText(CarInfoAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
