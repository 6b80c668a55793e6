/*
 * Supplies the right-hand action for the mine-page bar. It is parsed from the stored text, or
 * built as a default when nothing usable is stored.
 */
package com.elsaro.app.db;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.WebviewAct;
import com.welriza.android.common.db.DBBase;

import org.apache.commons.lang3.StringUtils;

public class MineBarActionDB extends DBBase {
	// ============================初始化
	private static MineBarActionDB instance_ = null;

	public static MineBarActionDB getInstance() {
		if (instance_ == null) {
			instance_ = new MineBarActionDB();
			instance_.setPREFERENCE_NAME("MineBarActionDB");
		}
		return instance_;
	}

	private MineBarActionDB() {
	}

	private static final String mineBarActionDBKey = "MineBarActionRight";

	public JSONObject getData(Context context) {
		JSONObject jo = null;
		String data = getString(context, mineBarActionDBKey);
		// Blank text or the literal "null" selects the default action.
		if (StringUtils.isNotBlank(data)&&!data.equals("null")) {
			jo = JSON.parseObject(data);
		} else {
			// The default opens com.nortevia.zxing.CaptureActivity with the local icon
			// "qrcode_icon" and LOGIN true. Its PARAMS end with WebviewAct.REQUESTCODE after
			// "FORRESULT=!!".
			jo = new JSONObject();
			jo.put("IMG", "");
			jo.put("LOCAL_IMG", "qrcode_icon");
			jo.put("PATH", "com.nortevia.zxing.CaptureActivity");
			jo.put("PARAMS", "REPLACE=FORRESULT&FORRESULT=!!"+WebviewAct.REQUESTCODE);
			jo.put("LOGIN", true);
		}
		return jo;
	}
}
