/*
 * Hosts a StationHomeView, registers itself as that view's item-click callback, and starts a data
 * refresh when the view is created. On a click it builds a Bundle from the clicked item and opens
 * either the detail screen or the clean screen, depending on the view's station type.
 */
package com.elsaro.app.module.station.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.module.station.activity.StationCleanAct;
import com.elsaro.app.module.station.activity.StationDetailAct;
import com.elsaro.app.module.station.view.StationHomeView;
import com.welriza.android.common.develop.ICallback;

public class StationFrag extends BaseFragment implements ICallback {

    StationHomeView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = new StationHomeView(getActivity());
        view.setOnItemClick(this);
        // 刷新数据
        view.refreshData();
        return getView(view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onCallback(Object... objects) {
        // The clicked item is expected at index 1; index 0 is not read.
        JSONObject data = (JSONObject) objects[1];
        Bundle data2 = new Bundle();
        data2.putString("cuid", data.getString("CUID"));
        data2.putInt("type", view.getStationType());
        data2.putString("labelCn", data.getString("LABELCN"));
        data2.putString("bmClassId", data.getString("bmClassId"));
        // Type 1 opens the detail screen and type 2 the clean screen; any other type opens
        // nothing.
        if (view.getStationType() == 1)
            ActivityHelper.toAct(getActivity(), StationDetailAct.class,
                    data2);
        else if (view.getStationType() == 2)
            ActivityHelper.toAct(getActivity(), StationCleanAct.class,
                    data2);
    }
}
