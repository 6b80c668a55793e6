/*
 * Overlay card for a map marker that shows an address and a navigation button. setInfo stores the
 * address text and two coordinate pairs; a click on the button builds a MapsUtil from them the
 * first time and calls its onClick.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.util.MapsUtil;

public class MapsOverlayItem extends FrameLayout implements View.OnClickListener{
	private TextView address; // 地址
	private View navBtn;
	private MapsUtil mapsUtil;
	private double latitude;
	private double longitude;
	private double latitude_g;
	private double longitude_g;
	public MapsOverlayItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.maps_overlay_item, this);
		address = (TextView) findViewById(R.id.maps_orderlay_item_addr);
		navBtn = findViewById(R.id.maps_orderlay_item_nav);
		navBtn.setClickable(true);
		navBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(mapsUtil==null){
			mapsUtil = new MapsUtil(getContext(),latitude,longitude,latitude_g,longitude_g);
		}
		mapsUtil.onClick();
	}

	public void setInfo(String info,double latitude,double longitude,double mLat_g,double mLon_g) {
		address.setText(info);
		this.latitude = latitude;
		this.longitude = longitude;
		this.latitude_g = mLat_g;
		this.longitude_g = mLon_g;
		// Dropping the cached MapsUtil makes the next click rebuild it with the new coordinates
		// instead of the old ones.
		mapsUtil = null;
	}

}
