/*
 * Update prompt that shows a version's name and remark and reports the user's choice to a
 * callback: 1 for update, 2 for cancel. For a non-forced update it shows a "don't remind"
 * checkbox; if that box is ticked when the user cancels, the version number is stored in shared
 * preferences under KEY_.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.utils.SpUtils;

import org.apache.commons.lang3.StringUtils;

public class UpdateView extends FrameLayout implements View.OnClickListener {

	/**
	 * Preference key under which the skipped version number is stored.
	 */
	public static String KEY_ = "UPDATE_VERSION_KEY";
	private JSONObject data;
	
	private TextView body;
	private TextView update;
	private TextView cancel;
	private CheckBox check;
	private View checkView;
	private ICallback callback;
	
	public UpdateView(Context context) {
		this(context, null);
	}
	
	public UpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.update_view, this);
		
		body = (TextView) findViewById(R.id.update_view_body);
		update = (TextView) findViewById(R.id.update_view_update);
		cancel = (TextView) findViewById(R.id.update_view_cancel);
		
		check = (CheckBox) findViewById(R.id.update_view_check);
		checkView = findViewById(R.id.update_view_check_layout);
		update.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	public void setData(JSONObject version){
		this.data = version;
		// trimToEmpty turns a missing name or remark into "", so with name "2.0" and no remark the
		// body reads "2.0" followed by an empty line.
		String name = StringUtils.trimToEmpty(version.getString("name"));
		String remark = StringUtils.trimToEmpty(version.getString("remark"));
		String updateRemark =  name + "\n" + remark;
		body.setText(updateRemark);
		// A missing "force" flag reads as false, so the checkbox is shown.
		boolean force = version.getBooleanValue("force");
		if(force){
			//强制更新或升级
			checkView.setVisibility(View.GONE);
		}else{
			checkView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v ==update){
			if(callback != null){
				// The update button only reports code 1; this view does nothing else on update.
				callback.onCallback(1);
			}
		}else if(v == cancel){
			if(callback != null){
				callback.onCallback(2);
			}
			// The stored version comes from the data given to setData, so setData must be called
			// before the user can cancel with the box ticked.
			if(check.isChecked()){
				//不再提醒
				int version = data.getIntValue("version");
				SpUtils.putInt(getContext(), UpdateView.KEY_, version);
			}
		}
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}
	
}
