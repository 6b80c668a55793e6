/*
 * Shows the station screen's action bar: a fixed title, a left city picker and a right map button.
 * refreshData(int) must run first, because it creates the city popup that the left view opens on
 * click. A new station type starts a cacheable GET for the city list. The handler loads the reply
 * into the popup and sets the loaded flag. Picking a city updates the label and, unless the pick
 * says not to, passes the city object to the city callback tagged with CITYVIEW.
 */
package com.elsaro.app.module.station.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.widget.win.TitlePopup;
import com.elsaro.app.view.MyActionBarView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class StationActionBarView extends MyActionBarView implements
		View.OnClickListener {


	private View actionLeftView ;
	private View actionRightView ;
	private TextView cityView ;
	private JSONObject cityObject ;
	private TitlePopup cityPopup ;
	private ICallback  cityCallBack ;
	private ICallback  mapCallback ;
	public static final  String CITYVIEW = "cityview" ;
	private boolean dataLoaded = false ;
	private int stationType = 0 ;
	/**
	 * Handles a pick from the city popup: objects[1] is the chosen city JSONObject, and an
	 * optional objects[2] whose string form parses as true only updates the label without
	 * notifying cityCallBack. Any exception, such as a short array or a wrong type, is printed and
	 * dropped.
	 */
	private ICallback popupItemCallback = new ICallback() {
		
		@Override
		public void onCallback(Object... objects) {
			try {
				// Kept in cityObject so the latest pick stays available after the popup closes.
				cityObject = (JSONObject) objects[1];
				cityView.setText(cityObject.getString("CITYNAME"));
				cityPopup.dismiss();
				if(objects.length > 2){
					boolean isNotLoad = Boolean.parseBoolean(objects[2]+"");
					if(isNotLoad){
						return ;
					}
				}
				refreshData(cityObject);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} ;

	public StationActionBarView(Context context) {
		super(context);
	}

	public StationActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void init() {
		super.init();
		// This lookup dereferences actionLeftView, so onCustLeftViewCreate must have inflated it
		// by this point.
		cityView = (TextView)actionLeftView.findViewById(R.id.station_actionbar_left_city);
	}
	
	@Override
	protected void onCustTitleCreate(TextView myTitleView) {
		myTitleView.setText(getResources().getString(R.string.home_bottombar_nav_4_text));
	}

	@Override
	protected void onCustLeftViewCreate(LinearLayout parent) {
		// The guard means the left view is inflated and added once, however often the base class
		// asks for it.
		if (actionLeftView == null) {
			actionLeftView = myInflater.inflate(R.layout.com_station_action_left_view, null);
			actionLeftView.setPadding(5, 5, 5, 5);
			actionLeftView.setClickable(true);
			actionLeftView.setOnClickListener(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.CENTER_VERTICAL ;
			parent.addView(actionLeftView,layout);
		}
	}

	@Override
	protected void onCustRightViewCreate(LinearLayout parent) {
		if(actionRightView == null){
			actionRightView = myInflater.inflate(R.layout.com_station_actionbar_right_view, null);
			actionRightView.setPadding(5, 5, 5, 5);
			actionRightView.setClickable(true);
			actionRightView.setOnClickListener(this);
		}
		// The right view fills the parent and sits right-aligned and vertically centred.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT ;
		parent.addView(actionRightView,layout);
	}

	@Override
	public void onClick(View view) {
		if(view == actionLeftView){
			// cityPopup exists only after refreshData(int) has run at least once.
			cityPopup.show(this);
		}else if(view == actionRightView){
			
			
			if(mapCallback != null){
				mapCallback.onCallback(this,"mapview");
			}
			
			
		}
	}
	
	public void setCityCallBack(ICallback cityCallBack) {
		this.cityCallBack = cityCallBack;
	}
	
	
	
	public void setMapCallback(ICallback mapCallback) {
		this.mapCallback = mapCallback;
	}

	public void refreshData(int type){
		if(cityPopup == null){
			cityPopup = new TitlePopup(this.getContext());
		}
		cityPopup.setPopupItemCallback(popupItemCallback);
		// Type -1, or the type already held, keeps the current popup data. Because stationType
		// starts at 0, a first call with 0 loads nothing.
		if(type == stationType || type == -1){
			
		}else{
			stationType = type ;
			initData();
		}
	}
	
	private void refreshData(JSONObject object){
		if(cityCallBack != null){
			cityCallBack.onCallback(this,CITYVIEW,object);
		}
	}
	
	private void initData(){
		// The city name comes from the last known location. It is sent as an empty string when
		// there is none, together with the numeric station type.
		String url = EnvMgr.getAppCtx() + "/StationAction/getStationCity.do";
		Map<String, String> params = new HashMap<String, String>();
		LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
		String cityName = "";
		if (info != null) {
			cityName = info.getCityName();
		}
		params.put("cityName", cityName);
		params.put("type", stationType+"");
		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(true);
		HttpUtils.get(getContext(), req, handler);
	}
	Handler handler = new Handler(){
		// The response body arrives as the "response" string in the message bundle. A true
		// "success" fills the popup, otherwise the server's "msg" is shown as a toast.
		public void handleMessage(Message msg) {
			

			final String rp = msg.getData().getString("response");

			JSONObject obj = JSONObject.parseObject(rp);
			if (obj.getBooleanValue("success")) {
				initPopupWin(obj);
			}else{
				Toast.makeText(getContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	private void initPopupWin(JSONObject obj){
		cityPopup.initData(obj);
		dataLoaded = true ;
	}
	
	/**
	 * Reports whether a successful city-list reply has been loaded into the popup.
	 */
	public boolean getLoaded(){
		return dataLoaded ;
	}
	
	
}
