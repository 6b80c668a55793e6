/*
 * Shows a DistrictSelectView as the whole screen and returns the district the user picks to the
 * caller. onCreate reads the optional extras, connects the view's title, result and close
 * callbacks, and seeds the view before it is shown. A picked district comes back from the view as
 * a JSON object. It is serialized under "district" and returned with
 * ActResult.DistrictSelectResultCode. Both the action-bar return and the hardware back key first
 * ask the view to step back, and close the screen only when the view declines.
 */
package com.elsaro.app.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.common.view.DistrictSelectView;
import com.welriza.android.common.develop.ICallback;

public class DistrictSelectAct extends BaseActionBarReturnAct {

	private DistrictSelectView districtSelectView;

    /**
     * Starting index handed to the view. It stays 0 when there are no extras or the "select" key
     * is absent.
     */
    private int select = 0;

    private boolean selectCity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        JSONObject jo = new JSONObject();
        if (bundle != null) {
            select = bundle.getInt("select");
            // The label is forwarded only for a positive index. With select 0, the view gets an
            // empty JSONObject even when LABEL_CN is present.
            if (select > 0 && bundle.getString("LABEL_CN") != null) {
                jo.put("LABEL_CN", bundle.getString("LABEL_CN"));
            }

            selectCity = bundle.getBoolean("SELECTCITY", false);
        }

		districtSelectView = new DistrictSelectView(this);
		districtSelectView.setTitleCallback(titleCallback);
		districtSelectView.setResultCallback(resule);
		districtSelectView.setCloseCallback(close);

        // Seeded before setContentView, so the view already holds its index and label when it is
        // first laid out.
        districtSelectView.setIndex(select,jo);

        districtSelectView.setSelectCity(selectCity);

        LogMgr.getInstance(this).logClientInfo("城市选择");
		setContentView(districtSelectView);
	}
	
	private ICallback titleCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			if (objects != null && objects.length > 0) {
				try {
					String title = objects[0] + "";
					setTitle(title);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Expects the view to pass the chosen district as a JSONObject in the first argument. An empty
	 * call leaves the screen open with no result set.
	 */
	private ICallback resule = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			if(objects!=null && objects.length>0){
				JSONObject district = (JSONObject)objects[0];
				Intent data = new Intent();
				data.putExtra("district", district.toJSONString());
				setResult(ActResult.DistrictSelectResultCode, data);
				finish();
			}
		}
	};

	@Override
	protected void onReturnClick(View v){
		if(districtSelectView!=null && !districtSelectView.back()){
			finish();
		}
	}
	
	private ICallback close = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here while the view exists, whether the view stepped
		// back or the activity finished.
		if(keyCode==KeyEvent.KEYCODE_BACK && districtSelectView!=null){
			if(!districtSelectView.back()){
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
