/*
 * Fills a car summary row (image, brand and type line, model name, and licence plate) from either
 * a JSON object or a UserCarInfo. Both overloads resolve relative image paths against the image
 * server and hide the plate when it is blank; a null argument leaves the current contents
 * unchanged.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.UserCarInfo;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 车型信息view
 */
public class CarInfoBarView extends FrameLayout {
	private ImageView carImage;
	private TextView carBrandName;
	private TextView carName;
	private TextView carLicense;

	public CarInfoBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CarInfoBarView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_car_infobar_view, this, true);
		carImage = (ImageView) findViewById(R.id.mine_car_list_item_img);
		carBrandName = (TextView) findViewById(R.id.mine_car_list_item_barndname);
		carLicense = (TextView) findViewById(R.id.mine_car_list_item_carLicense);
		carName = (TextView) findViewById(R.id.mine_carlist_item_carname);
	}

	public void setData(JSONObject carInfo) {
		if (carInfo != null) {
			String img = carInfo.getString("carImg");
			// Only non-blank paths without an http or https scheme get the image server prefix and
			// a slash; for example, "cars/a.jpg" becomes prefix + "/cars/a.jpg", while a blank
			// path is passed on as it is.
			if (StringUtils.isNotBlank(img) && !img.startsWith("http://") && !img.startsWith("https://")) {
				img = EnvMgr.getImageServerCtx() + "/" + img;
			}
			ImageReq req = new ImageReq(carImage, img);
			// Shown in place of the image if it fails to load.
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(getContext(), req);
			String carLicenseNo = carInfo.getString("carLisence");
			// A blank plate hides its view completely, so it takes up no space.
			if (StringUtils.isNotBlank(carLicenseNo)) {
				carLicense.setText(carLicenseNo);
				carLicense.setVisibility(View.VISIBLE);
			} else {
				carLicense.setVisibility(View.GONE);
			}
			// Brand and type names share one line, separated by a single space.
			carBrandName.setText(carInfo.getString("brandName") + " " + carInfo.getString("typeName"));
			carName.setText(carInfo.getString("labelCn"));
		}
	}

	public void setData(UserCarInfo carInfo) {
		if (carInfo != null) {
			String img = carInfo.getImg();
			if (StringUtils.isNotBlank(img) && !img.startsWith("http://") && !img.startsWith("https://")) {
				img = EnvMgr.getImageServerCtx() + "/" + img;
			}
			ImageReq req = new ImageReq(carImage, img);
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(getContext(), req);
			String carLicenseNo = carInfo.getCarLisence();
			if (StringUtils.isNotBlank(carLicenseNo)) {
				// The UserCarInfo overload upper-cases the plate; the JSON overload shows it as
				// received.
				carLicense.setText(carLicenseNo.toUpperCase());
				carLicense.setVisibility(View.VISIBLE);
			} else {
				carLicense.setVisibility(View.GONE);
			}
			carBrandName.setText(carInfo.getBrandName() + " " + carInfo.getTypeName());
			carName.setText(carInfo.getLabelCn());
		}
	}

}
