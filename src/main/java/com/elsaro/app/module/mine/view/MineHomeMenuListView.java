/*
 * Shows menu rows read from the local MineHomeMenuDB in a ListView whose adapter is created by
 * either constructor. Callers call refreshData to load the rows. doLoad reads the database, and
 * setDatas hands the list to the adapter and then asks ListUtils to size the list from its
 * children. Item callbacks go straight to the adapter, so setICallback works any time after
 * construction.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.db.MineHomeMenuDB;
import com.elsaro.app.module.mine.adapter.MineHomeMenuListAdapter;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.ListUtils;

import java.util.List;

public class MineHomeMenuListView extends ListView {

    private static final int WHAT_STOP = 0;

    private static final int WHAT_QUERY = 1;

    private static final int DEFAULT_ROWS = 10;

    private GoodsQueryParam queryParam;


    private List<JSONObject> resultList;

    private LocationInfo locainfo;

    private ICallback girdItemClick;

    public void setGirdItemClick(ICallback girdItemCallback) {
        this.girdItemClick = girdItemCallback;
    }

    public MineHomeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MineHomeMenuListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        // The location is read once at construction and is not refreshed afterwards.
        locainfo = MainApp.getLocationMgr().getLastLocationInfo();
        myAdapter = new MineHomeMenuListAdapter(getContext());
        setClickable(true);
        setAdapter(myAdapter);
    }

    public void setICallback(ICallback callback) {
        myAdapter.setICallback(callback);
    }

    public void refreshData() {
        doLoad();
    }

    // Menu entries come from the local database
    private void doLoad() {
        List<JSONObject> datas = MineHomeMenuDB.getInstance().getHomeMenu(getContext());
        setDatas(datas);
    }

    /**
     * The field and the adapter hold the same list. The height helper runs after the adapter
     * update so that it works with the new rows.
     */
    private void setDatas(List<JSONObject> datas) {
        resultList = datas;
        myAdapter.setDatas(resultList);
        ListUtils.setListViewHeightBasedOnChildren(this);
    }

    MineHomeMenuListAdapter myAdapter;

    public MineHomeMenuListAdapter getMyAdapter() {
        return myAdapter;
    }

}
