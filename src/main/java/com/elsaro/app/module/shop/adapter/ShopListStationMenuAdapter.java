/*
 * Shows a two-entry pop-up menu for a service station. The first entry opens the station detail
 * screen with the station id and the given item ids; the second reports code 2 through the
 * callback. Both listeners close the dialog through the dialogReq field, which show assigns just
 * before displaying it, so the menu is always shown with both entries.
 */
package com.elsaro.app.module.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.station.activity.StationDetailAct;
import com.elsaro.app.view.dialog.ListDialog;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;

import java.util.ArrayList;

public class ShopListStationMenuAdapter {


    private DialogReq dialogReq;

    /**
     * 弹出
     */
    public void show(final Context context, final ArrayList<Integer> items, final int stationId, final ICallback callback) {

        ListDialog listView = new ListDialog(context);
        JSONArray ja = new JSONArray();
        JSONObject jo1 = new JSONObject();
        jo1.put("content", MainApp.getStringMgr().get("ShopListView_ckxq", ("查看服务店详情")));
        jo1.put("color", "#FF4A00");
        jo1.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogMgr.getInstance(context).logClientInfo("ShopListActStationDetail");
                Bundle bundle = new Bundle();
                // The station id goes as a string under "cuid", together with type 1 and the item
                // id list; the context must be an Activity for the cast.
                bundle.putString("cuid",stationId + "");
                bundle.putInt("type",1);
                bundle.putIntegerArrayList("items",items);
                ActivityHelper.toAct((Activity)context,StationDetailAct.class, bundle);
                dialogReq.dismiss();
            }
        });

        JSONObject jo3 = new JSONObject();
        // This entry sets no color, unlike the first one.
        jo3.put("content", MainApp.getStringMgr().get("ShopListView_yyqtfud", ("选择其他服务店")));
        jo3.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogMgr.getInstance(context).logClientInfo("ShopListActStationList");
                if (callback != null) {
                    callback.onCallback(2);
                }
                dialogReq.dismiss();
            }
        });
        ja.add(jo1);
        ja.add(jo3);

        listView.setData(ja);

        dialogReq = new DialogReq(listView);
        dialogReq.setClickBackgroundClose(true);
        DialogUtils.showDialog(context, dialogReq);
    }


}
