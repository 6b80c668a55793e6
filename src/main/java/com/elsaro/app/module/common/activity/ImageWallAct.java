/*
 * A full-screen, title-less activity that shows an ImageWallView filled from the JSON array in the
 * "datas" extra, opened at the position in the "index" extra. Any callback from the view closes
 * the screen. Without extras it shows an error toast and finishes.
 */
package com.elsaro.app.module.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.elsaro.app.R;
import com.elsaro.app.module.common.view.ImageWallView;
import com.welriza.android.common.develop.ICallback;

import org.apache.commons.lang3.StringUtils;

public class ImageWallAct extends Activity implements ICallback {
	private ImageWallView wallView;
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because window features must be
		// requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		wallView = new ImageWallView(this);
		Bundle bundle = getIntent().getExtras();
				
		if(bundle!=null){
			String str = bundle.getString("datas");
			if(StringUtils.isNotBlank(str)){
				JSONArray list = JSONArray.parseArray(str);
				wallView.refreshData(list);
			}
			index = bundle.getInt("index", 0);
		}else{
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			this.finish();
		}		
		
		wallView.setOnclickCallback(this);
		wallView.setTextColor(getResources().getColor(R.color.theme_main));
		
		// Index 0 is the default, so setCurrentItem is called only for a nonzero index.
		if(index!=0){
			wallView.setCurrentItem(index);
		}
		
		setContentView(wallView);
	}

	@Override
	public void onCallback(Object... objects) {
		this.finish();
	}

}
