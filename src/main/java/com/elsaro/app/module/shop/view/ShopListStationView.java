/*
 * Shows one service station's name, address and image, with a checkbox that decides whether the
 * station is chosen. loadData stores the station JSON, fills the views and re-checks the box.
 * onCheckedChanged keeps isSelect in step with the box and notifies selectCallback.
 * getSelectServiceId returns the station's serverId only while the box is selected and 0
 * otherwise, while getServiceId ignores the selection.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.widget.view.MyCheckBox;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

public class ShopListStationView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

	private TextView name;

	private ImageView Img;
	
	private TextView address;

	private MyCheckBox check;
	
	private TextView makeService;
	
	private TextView serviceCount;
	
	private TextView serviceCost;

	private JSONObject station;

	/**
	 * Mirrors the checkbox state. It starts true and each loadData resets it to true.
	 */
	private boolean isSelect = true;

	/**
	 * A public field. It receives a single Boolean holding the new checked state.
	 */
	public ICallback selectCallback;

	public ShopListStationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShopListStationView(Context context) {
		this(context, null);
	}


	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.shop_list_station_view, this);

		Img = findViewById(R.id.shop_list_view_service_img);
		check = findViewById(R.id.shop_list_view_service_check);
		name = findViewById(R.id.shop_list_view_service_name);
		address = findViewById(R.id.shop_list_view_service_addr);
		makeService = findViewById(R.id.makeService);
		// The text is looked up by key, and the second argument is the fallback used when the key
		// is not found.
		makeService.setText(MainApp.getStringMgr().get("ShopListStationView_yyqtfud", "选择其他服务店"));
		

		check.setOnCheckedChangeListener(this);

		serviceCount = findViewById(R.id.shop_list_view_service_count);
		serviceCost = findViewById(R.id.shop_list_view_service_cost);
	}

	@SuppressLint("ResourceAsColor")
	public void loadData(JSONObject station) {
		// A null station becomes an empty object. Name and address then get null text, no image is
		// requested, and both id getters return 0 through getIntValue's default.
		if (station == null) {
			station = new JSONObject();
		}
		
		this.station = station;

		name.setText(station.getString("serverName"));
		address.setText(station.getString("serverAddress"));
		String imgPath = station.getString("serverImg");
		if (imgPath != null) {
			// Values that already start with http are used as they are. Anything else is treated
			// as a path and prefixed with the image server context.
			if (!imgPath.startsWith("http")) {
				imgPath = EnvMgr.getImageServerCtx() + imgPath;
			}
			ImageReq req = new ImageReq(Img, imgPath);
			ImageUtils.get(getContext(), req);
		}
		// isSelect is set directly before setChecked because a box that is already checked may not
		// report a change to the listener.
		isSelect = true;
		check.setChecked(true);
	}

    public void setServiceCountAndCost(String Count, String Cost){
    	
    	serviceCount.setText(Count);
    	serviceCost.setText(Cost);
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			isSelect = true;
		} else {
			isSelect = false;
		}

		if (selectCallback != null) {
			selectCallback.onCallback(isChecked);
		}
	}

	public int getSelectServiceId() {
		// For example, serverId 42 gives 42 while the box is checked and 0 once it is unchecked.
		return station != null && isSelect ? station.getIntValue("serverId") : 0;

	}

	public int getServiceId(){
		
		return station != null ? station.getIntValue("serverId") : 0;
	}
}
