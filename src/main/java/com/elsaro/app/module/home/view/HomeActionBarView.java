/*
 * Home screen action bar with two clickable custom views. The left view shows the current city and
 * opens the district picker, or offers network settings when offline. The right view opens the car
 * page: MineCarAct (for a result) when a car exists, otherwise CarSelectAct. init runs after
 * super.init() and looks up views inside actionBarRightView, so both custom views must already
 * exist by then. The city label is set only through changeCity, which initLocation and the
 * district callback feed; HomeFrag supplies the network callback through setNetCallback.
 */
package com.elsaro.app.module.home.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.common.activity.DistrictSelectAct;
import com.elsaro.app.module.common.view.DistrictSelectView;
import com.elsaro.app.module.common.widget.win.MyPopupTitleWin;
import com.elsaro.app.module.mine.activity.MineCarAct;
import com.elsaro.app.view.MyActionBarView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.gps.OnLocationChangeListener;
import com.welriza.android.common.manager.NetworkMgr;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HomeActionBarView extends MyActionBarView implements View.OnClickListener {


    /**
     * Each view is inflated once, and onClick compares against these exact instances to route
     * taps.
     */
    private View actionBarLeftView, actionBarRightView;

    private TextView locationTextView;

    private ImageView car, actionbarTitleImg;

    private MyPopupTitleWin locationWin;
    private DistrictSelectView districtSelectView;
    private View carSelected;

    /**
     * Dismissed by the district result callback once a district has been handled.
     */
    private DialogReq req;
    /**
     * Fired when the user accepts the no-network dialog; it may be null, and the dialog then just
     * closes.
     */
    private ICallback netCallback;


    public HomeActionBarView(Context context) {
        super(context);
    }

    public HomeActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        locationTextView = (TextView) myCustLeftView.findViewById(R.id.home_actionbar_left_city);
        car = (ImageView) actionBarRightView.findViewById(R.id.action_bar_img);
        SetTitleImgVisible(true);
    }

    @Override
    protected void onCustLeftViewCreate(LinearLayout parent) {
        // The null guard means repeat calls neither inflate nor add a second left view.
        if (actionBarLeftView == null) {
            actionBarLeftView = myInflater.inflate(R.layout.home_actionbar_left, null);
            actionBarLeftView.setPadding(5, 5, 5, 5);
            actionBarLeftView.setClickable(true);
            actionBarLeftView.setOnClickListener(this);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.CENTER_VERTICAL;

            parent.addView(actionBarLeftView, layout);
        }
    }

    @Override
    protected void onCustRightViewCreate(LinearLayout parent) {
        if (actionBarRightView == null) {
            actionBarRightView = myInflater.inflate(R.layout.home_actionbar_right, null);
            actionBarRightView.setPadding(5, 5, 15, 5);
            actionBarRightView.setClickable(true);
            actionBarRightView.setOnClickListener(this);
            // Marker whose visibility refreshCarData toggles according to whether a car is set.
            carSelected = actionBarRightView.findViewById(R.id.home_selected_car);
        }

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.gravity = Gravity.CENTER_VERTICAL;

        parent.addView(actionBarRightView, layout);
    }

    public void setNetCallback(ICallback callback){
        this.netCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view identity, so only the two custom views react.
        if (v == actionBarLeftView) {
            showLocationView();
        } else if (v == actionBarRightView) {
            LogMgr.getInstance(getContext()).logClientInfo("carSelectView");
            // With a stored car, MineCarAct opens with request code 2 and the hosting activity
            // receives the result; without one, CarSelectAct opens with no result expected.
            if (MainApp.getCarMgr().getCarInfo() != null) {
                ActivityHelper.toActForResult((Activity) getContext(), MineCarAct.class, null, 2);
            } else {
                ActivityHelper.toAct((Activity) getContext(), CarSelectAct.class, null);
            }

        }
    }

    /*设置定位选择界面*/
    private void showLocationView() {
        LogMgr.getInstance(getContext()).logClientInfo("cityView");
        // The picker opens only while the network is available, with SELECTCITY set to true and
        // the shared district request code.
        if (NetworkMgr.isNetworkAvailable(getContext())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SELECTCITY", true);
            ActivityHelper.toActForResult((Activity) getContext(), DistrictSelectAct.class, bundle, ActResult.DistrictSelectRequestCode);
        } else {
            // When offline, "是" runs netCallback and "否" only closes the dialog.
            new AlertDialog.Builder(getContext()).setTitle("当前网络不可用，是否去设置网络？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(netCallback != null){
                                netCallback.onCallback();
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }


    /**
     * 更改定位城市名称
     *
     * @param cityName 城市名称
     */
    public void changeCity(String cityName) {
        // A blank name (null, empty or only spaces) falls back to the default city string
        // resource.
        if (StringUtils.isNotBlank(cityName)) {
            locationTextView.setText(cityName);
        } else {
            locationTextView.setText(getResources().getString(R.string.home_action_left_default_city));
        }
    }

    /**
     * 初始化定位信息
     */
    public void initLocation() {
        // Uses the cached last location if there is one; otherwise it asks the location manager
        // for an update and labels the city when the listener fires. A null result shows the
        // default text.
        if (locationWin == null) {
            LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
            if (info != null) {
                changeCity(info.getCityName());
            } else {
                MainApp.getLocationMgr().updateLocationInfo(new OnLocationChangeListener() {
                    @Override
                    public void locationChanged(LocationInfo locationInfo) {
                        changeCity(locationInfo == null ? null : locationInfo.getCityName());
                    }
                });
            }
        }
    }

    /**
     * 刷新车辆信息
     */
    public void refreshCarData() {
        // The marker is shown only when no car is set; INVISIBLE keeps its space in the layout.
        if (MainApp.getCarMgr().getCarInfo() != null) {
            carSelected.setVisibility(View.INVISIBLE);
        } else {
            carSelected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first argument must be a JSONObject holding CITY and CITY_NAME. It updates the label and
     * stores the location through setLocationInfo. req is dismissed even when no argument arrives.
     */
    private ICallback resule = new ICallback() {
        @Override
        public void onCallback(Object... objects) {
            if (objects != null && objects.length > 0) {
                JSONObject district = (JSONObject) objects[0];
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setCityCode(district.getString("CITY"));
                locationInfo.setCityName(district.getString("CITY_NAME"));
                locationInfo.setUpdateTime(new Date());
                changeCity(locationInfo.getCityName());
                MainApp.getLocationMgr().setLocationInfo(locationInfo);
            }
            if (req != null) {
                req.dismiss();
            }
        }
    };


}
