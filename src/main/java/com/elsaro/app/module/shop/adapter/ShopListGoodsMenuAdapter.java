/*
 * Shows a pop-up action menu for one goods entry of a JSON array. show builds seven candidate menu
 * entries, each a JSON object with a label, a color and a click listener. It keeps those whose bit
 * is set in the entry's menuMark and opens them in a ListDialog; nothing is shown when no bit
 * matches. Each listener opens another activity, reports a code through the callback, or sets
 * buyType on the entry before reporting, and each closes the dialog through the shared dialogReq
 * field.
 */
package com.elsaro.app.module.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.activity.GoodsDetailAct;
import com.elsaro.app.module.shop.activity.SelfHelpModifyGoodsAct;
import com.elsaro.app.view.dialog.ListDialog;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;

public class ShopListGoodsMenuAdapter {


    /**
     * Assigned just before a dialog is shown and read by the listeners to dismiss it, so it refers
     * to the last menu this instance showed.
     */
    private DialogReq dialogReq;

    /**
     * 弹出
     */
    public void show(final Context context, final JSONArray json, final int position, final ICallback callback) {
        // A position outside the array fails here; a null element ends the call without a menu.
        final JSONObject jo = json.getJSONObject(position);
        if (jo == null){
            return;
        }
        ListDialog listView = new ListDialog(context);
        JSONArray ja = new JSONArray();
        JSONObject jo1 = new JSONObject();
        // Labels and colors come from the string manager with the given defaults; this first entry
        // has a fixed color.
        jo1.put("content",  MainApp.getStringMgr().get("ShopListView_spckxq", ("查看详情")));
        jo1.put("color", "#FF4A00");
        jo1.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogMgr.getInstance(context).logClientInfo("ShopListActGoodDetail");
                Bundle bundle = new Bundle();
                JSONObject goods = new JSONObject();
                // The detail screen receives {"cuid": goodsId, "show": 1} as a JSON string under
                // "data". A goodsId that reads as 0, including a missing one, shows a toast
                // instead; the context must be an Activity for the cast.
                goods.put("cuid",jo.getString("goodsId"));
                goods.put("show",1);
                bundle.putString("data",goods.toString());
                if(jo.getIntValue("goodsId") == 0){
                    Toast.makeText(context,"暂无适配商品在售!",Toast.LENGTH_SHORT).show();
                }else {
                    ActivityHelper.toAct((Activity)context,GoodsDetailAct.class, bundle);
                }

                dialogReq.dismiss();
            }
        });
        JSONObject jo2 = new JSONObject();
        jo2.put("content",  MainApp.getStringMgr().get("ShopListView_ghsp", ("更换商品")));
        jo2.put("color", MainApp.getStringMgr().get("ShopListView_ghsp_c", ""));
        jo2.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogMgr.getInstance(context).logClientInfo("ShopListActGoodModify");

                Bundle bundle = new Bundle();
                // Every entry of the same array sharing this itemId is collected into an object
                // keyed by goodsId, e.g. two entries for itemId 7 with goodsId 11 and 12 give
                // {"11":{...},"12":{...}}; entries with equal goodsIds overwrite each other.
                int catId = jo.getIntValue("catId");
                bundle.putInt("catId",catId);//导航id
                int itemId = jo.getIntValue("itemId");
                bundle.putInt("itemId",itemId);//适配的服务项目
                JSONObject j = new JSONObject();
                for (int i=0; i<json.size(); i++){
                    JSONObject o = json.getJSONObject(i);
                    if (o.getIntValue("itemId") == itemId){
                        JSONObject j1 = new JSONObject();
                        j1.put("goodsId",o.getString("goodsId"));
                        j1.put("goodsNum",o.getString("goodsNum"));
                        j.put(o.getString("goodsId"),j1);
                    }
                }
                bundle.putString("goods",j.toJSONString());
                // The result comes back to the calling Activity's onActivityResult with request
                // code 10100.
                ActivityHelper.toActForResult((Activity) context, SelfHelpModifyGoodsAct.class,bundle, 10100);

                dialogReq.dismiss();
            }
        });

        JSONObject jo3 = new JSONObject();
        jo3.put("content",  MainApp.getStringMgr().get("ShopListView_cxtj", ("重新推荐")));
        jo3.put("color", MainApp.getStringMgr().get("ShopListView_cxtj_c", ""));
        jo3.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogMgr.getInstance(context).logClientInfo("ShopListActGoodRe");
                if(callback != null){
                    // This entry sends code 3; the buy-type entries below send 4.
                    callback.onCallback(3);
                }
                dialogReq.dismiss();
            }
        });
        JSONObject jo4 = new JSONObject();
        jo4.put("content",  MainApp.getStringMgr().get("ShopListView_zdsp", ("只买服务")));
        jo4.put("color", MainApp.getStringMgr().get("ShopListView_zdsp_c", ""));
        jo4.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // buyType is written into the entry object inside the caller's array before code 4
                // is sent, so the callback can read the choice there. It is 1 here, 0 for the
                // goods-and-service and recommend entries, and 2 for goods only.
                jo.put("buyType",1);
                if(callback != null){
                    callback.onCallback(4);
                }
                dialogReq.dismiss();
            }
        });
        JSONObject jo5 = new JSONObject();
        jo5.put("content",  MainApp.getStringMgr().get("ShopListView_bxzd", ("购买商品和服务")));
        jo5.put("color", MainApp.getStringMgr().get("ShopListView_bxzd_c", "#FF4A00"));
        jo5.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jo.put("buyType",0);
                if(callback != null){
                    callback.onCallback(4);
                }
                dialogReq.dismiss();
            }
        });

        JSONObject jo6 = new JSONObject();
        jo6.put("content",  MainApp.getStringMgr().get("ShopListView_zmsp", ("只买商品")));
        jo6.put("color", MainApp.getStringMgr().get("ShopListView_zmsp_c", ""));
        jo6.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jo.put("buyType",2);
                if(callback != null){
                    callback.onCallback(4);
                }
                dialogReq.dismiss();
            }
        });

        JSONObject jo7 = new JSONObject();
        jo7.put("content",  MainApp.getStringMgr().get("ShopListView_wwtj", ("为我推荐商品")));
        jo7.put("color", MainApp.getStringMgr().get("ShopListView_wwtj_c", "#FF4A00"));
        jo7.put("clickListener", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jo.put("buyType",0);
                if(callback != null){
                    callback.onCallback(4);
                }
                dialogReq.dismiss();
            }
        });

        // Bits map to entries in order: 1, 2, 4, 8, 0x10, 0x20 and 0x40 select the first to
        // seventh. For example, menuMark 0x13 lists the detail, change and goods-and-service
        // entries, in that order.
        int mark = jo.getIntValue("menuMark");
        if ((mark & 1) > 0) {
            ja.add(jo1);
        }
        if((mark & 2) > 0){
            ja.add(jo2);
        }
        if((mark & 4) > 0){
            ja.add(jo3);
        }
        if((mark & 8) > 0){
            ja.add(jo4);
        }
        if((mark & 0x10) > 0){
            ja.add(jo5);
        }
        if((mark & 0x20) > 0){
            ja.add(jo6);
        }
        if((mark & 0x40) > 0){
            ja.add(jo7);
        }

        listView.setData(ja);

         if (ja.isEmpty()) {
        // 无菜单不弹出
            return;
        }

        dialogReq = new DialogReq(listView);
        // Tapping outside the dialog closes it.
        dialogReq.setClickBackgroundClose(true);
        DialogUtils.showDialog(context, dialogReq);
    }


}
