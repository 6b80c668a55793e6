/*
 * Edits or creates one delivery address, held as a JSONObject whose upper-case keys both fill the
 * form and are posted back to the server. onCreate parses the params extra into address, the
 * district picker result merges only the region keys into it, and save copies the text fields in,
 * checks the required ones and posts the whole object as JSON. On success the handler returns the
 * saved record to the caller. It also stores the record in the address manager when it is marked
 * default.
 */
package com.elsaro.app.module.mine.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.common.activity.DistrictSelectAct;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 收货地址表单："params"为要编辑的地址JSON，无则新增；保存后以10501、"data"(保存后的地址JSON)返回
 */
public class MineAddressFormAct extends BaseActionBarReturnAct implements View.OnClickListener {
	/**
	 * Region keys copied from the district picker result. Any other keys in that result are
	 * ignored, so they cannot overwrite address fields.
	 */
	private static final String[] DISTRICT_KEYS = { "PROVINCE", "PROVINCE_NAME", "CITY", "CITY_NAME", "DISTRICT", "DISTRICT_NAME" };
	/**
	 * Holds every field of the address being edited, including keys from params that the form
	 * never shows, so a save posts them back unchanged.
	 */
	private JSONObject address;
	private EditText consignee, mobile, addr, zipcode;
	private TextView district;
	private CheckBox isDefault;
	private View saveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_address_form_title);
		setContentView(R.layout.mine_address_form);
		consignee = (EditText) findViewById(R.id.mine_address_form_consignee);
		mobile = (EditText) findViewById(R.id.mine_address_form_mobile);
		addr = (EditText) findViewById(R.id.mine_address_form_address);
		zipcode = (EditText) findViewById(R.id.mine_address_form_zipcode);
		district = (TextView) findViewById(R.id.mine_address_form_district);
		district.setOnClickListener(this);
		isDefault = (CheckBox) findViewById(R.id.mine_address_form_default);
		saveBtn = findViewById(R.id.mine_address_form_save);
		saveBtn.setOnClickListener(this);
		String params = getIntent().getStringExtra("params");
		// A blank or missing extra starts a new empty address. getString on absent keys then
		// returns null, which the text fields display as empty.
		address = StringUtils.isNotBlank(params) ? JSONObject.parseObject(params) : new JSONObject();
		consignee.setText(address.getString("CONSIGNEE"));
		mobile.setText(address.getString("MOBILE"));
		addr.setText(address.getString("ADDRESS"));
		zipcode.setText(address.getString("ZIPCODE"));
		// getBooleanValue yields false when DEFAULT is missing, so a new address starts unchecked.
		isDefault.setChecked(address.getBooleanValue("DEFAULT"));
		showDistrict();
	}

	private void showDistrict() {
		// defaultString turns each missing name into an empty string, so a new address shows a
		// blank district and a partial pick shows only the parts it has.
		district.setText(StringUtils.defaultString(address.getString("PROVINCE_NAME"))
				+ StringUtils.defaultString(address.getString("CITY_NAME"))
				+ StringUtils.defaultString(address.getString("DISTRICT_NAME")));
	}

	@Override
	public void onClick(View v) {
		if (v == district) {
			// The picked region comes back through onActivityResult with DistrictSelectResultCode.
			ActivityHelper.toActForResult(this, DistrictSelectAct.class, null, ActResult.DistrictSelectRequestCode);
		} else if (v == saveBtn) {
			save();
		}
	}

	private void save() {
		address.put("CONSIGNEE", consignee.getText().toString().trim());
		address.put("MOBILE", mobile.getText().toString().trim());
		address.put("ADDRESS", addr.getText().toString().trim());
		address.put("ZIPCODE", zipcode.getText().toString().trim());
		// Form values are written into address before validation, so a failed check still leaves
		// them in the object for the next attempt.
		address.put("DEFAULT", isDefault.isChecked());
		// Consignee, mobile and address are required, while zip code and district are not checked.
		// The fields were trimmed above, so entries of only whitespace count as blank.
		if (StringUtils.isAnyBlank(address.getString("CONSIGNEE"), address.getString("MOBILE"), address.getString("ADDRESS"))) {
			Toast.makeText(this, R.string.mine_address_form_incomplete, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userAddress", address.toJSONString());
		// The emm parameter carries the module path that LogMgr builds for this action label.
		params.put("emm", LogMgr.getInstance(this).getModelPath("保存收货地址"));
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/auth/saveUserAddress.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.post(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				// Prefers the record the server returns under result and falls back to the locally
				// edited address when result is absent.
				JSONObject saved = jo.getJSONObject("result") != null ? jo.getJSONObject("result") : address;
				// Only an address marked default is written to the address manager.
				if (saved.getBooleanValue("DEFAULT")) {
					MainApp.getAddressMgr().setJSONCarInfo(saved);
				}
				Intent data = new Intent();
				data.putExtra("data", saved.toJSONString());
				// The caller receives the saved address as a JSON string in the data extra,
				// together with this form's result code.
				setResult(ActResult.MineAddressFormActResultCode, data);
				finish();
			} else {
				Toast.makeText(MineAddressFormAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must match, so leaving the picker without a
		// choice leaves address untouched.
		if (requestCode == ActResult.DistrictSelectRequestCode && resultCode == ActResult.DistrictSelectResultCode) {
			JSONObject d = JSONObject.parseObject(data.getStringExtra("district"));
			// Only keys present in the picker result are copied. A result without, for example,
			// DISTRICT_NAME keeps the previous district name.
			for (String key : DISTRICT_KEYS) {
				if (d.containsKey(key)) {
					address.put(key, d.get(key));
				}
			}
			showDistrict();
		}
	}
}
