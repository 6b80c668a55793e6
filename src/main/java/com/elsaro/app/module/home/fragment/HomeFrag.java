/*
 * Home screen fragment that hosts a HomeThreeView and passes lifecycle, focus and location events
 * to it. onCreateView builds the view and gives it a callback that opens the system wireless
 * settings. setAddress turns a district JSON string into a LocationInfo, which goes to both the
 * view label and the app location manager. onPause and onResume call the view without a null
 * check, so they need onCreateView to have run first.
 */
package com.elsaro.app.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.module.home.view.HomeThreeView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.pojo.LocationInfo;

import java.util.Date;

/**
 * 首页界面
 */
public class HomeFrag extends BaseFragment {

    private HomeThreeView myContentView;

    /**
     * Passed to HomeThreeView and fired when the user agrees to fix the network; getActivity()
     * must be non-null, so the fragment has to be attached when this runs.
     */
    private ICallback netCallback = new ICallback() {
        @Override
        public void onCallback(Object... objects) {
            getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myContentView = new HomeThreeView(this.getActivity());
        myContentView.setNetCallback(netCallback);
        return getView(myContentView);
    }

    public void setAddress(String districtStr) {
        // A null or empty string returns early, so neither the view nor the location manager
        // changes.
        if (districtStr == null || districtStr.isEmpty()) {
            return;
        }
        // Expects keys CITY and CITY_NAME; a missing key gives a null field rather than an error.
        JSONObject district = JSON.parseObject(districtStr);
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setCityCode(district.getString("CITY"));
        locationInfo.setCityName(district.getString("CITY_NAME"));
        locationInfo.setUpdateTime(new Date());
        // The view is null before onCreateView, but the location manager is still updated, so the
        // city can be stored before the UI exists.
        if (myContentView != null) {
            myContentView.changeCity(locationInfo.getCityName());
        }
        MainApp.getLocationMgr().updateLocationInfo(locationInfo);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Data is refreshed each time the window regains focus, for example when returning from
        // the wireless settings screen.
        if(hasFocus){
            refreshData();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void refreshData(){
        if(myContentView!=null){
            myContentView.refreshAllData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 刷新广告条
     */
    public void refreshAdvert(){
        if(myContentView!=null){
            myContentView.loadDatas();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        myContentView.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        myContentView.startAutoScroll();
    }
}
