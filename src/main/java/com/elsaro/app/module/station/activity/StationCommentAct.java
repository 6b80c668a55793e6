/*
 * Shows the reviews of one service station. It reads a JSON string from the "data" extra and takes
 * SERVICE_ID, SERVICE_NAME and SERVICE_SCORE from it to fill a header with the name and star
 * rating. It then asks the comment list view to load the reviews for that id. The list view
 * reports its loaded rows back through onCallback, which switches an empty-state view on or off.
 */
package com.elsaro.app.module.station.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.view.StarView;
import com.elsaro.app.module.station.view.StationCommentListView;
import com.welriza.android.common.develop.ICallback;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 店铺评论界面
 * 
 * @ClassName: StationCommentAct
 */
@SuppressLint("ResourceAsColor")
public class StationCommentAct extends BaseActionBarReturnAct implements ICallback {
	private StationCommentListView listView;
	private View headView;
	private TextView serviceName;
	private StarView star;
	private int serviceId=0;
	private View empty;
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("服务店评价");
		// Starts as an empty object, so the later getString and getFloatValue calls still have an
		// object to read when no data extra is passed.
		JSONObject object=new JSONObject();
		Bundle b=getIntent().getExtras();
		if(b!=null){
			String data=b.getString("data");
			if(StringUtils.isNotBlank(data)){
				object=JSON.parseObject(data);
				// getIntValue yields 0 for a missing key, so 0 serves as the "no id" marker
				// checked below.
				serviceId=object.getIntValue("SERVICE_ID");
			}
		}
		if(serviceId==0){
			Toast.makeText(this, "缺少参数！", Toast.LENGTH_SHORT).show();
			finish();
		}
		setContentView(R.layout.station_comment);
		LogMgr.getInstance(this).logClientInfo("StationCommentAct");
		listView=(StationCommentListView)findViewById(R.id.station_comment_list);
		// The list view takes the id as a string, e.g. 15 becomes "15".
		listView.refreshData(serviceId+"");
		listView.setICallback(this);
		
		headView=findViewById(R.id.headview);
		serviceName=(TextView)findViewById(R.id.servicename);
		serviceName.setText(object.getString("SERVICE_NAME"));
		star=(StarView)findViewById(R.id.servicestart);
		star.setStarColor(R.color.theme_start_yellow);
		star.setStarSize(18);
		star.setScore(object.getFloatValue("SERVICE_SCORE"));
		
		empty=findViewById(R.id.comment_empty);
	}
	@Override
	public void onCallback(Object... objects) {
		// objects[0] is cast to a list of rows without a check. A null or empty list shows the
		// empty view, and any other list hides it.
		List<JSONObject> data=(List<JSONObject>)objects[0];
		if(data==null||data.size()==0){
			empty.setVisibility(View.VISIBLE);
		}else{
			empty.setVisibility(View.GONE);			
		}
	}
	
}
