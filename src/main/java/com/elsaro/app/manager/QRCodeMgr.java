/*
 * Sends a scanned QR code to the server and acts on the reply. action drops blank codes.
 * submitQROrder posts the code against the current activity, and the handler parses the reply and
 * passes it to onSubmit. onSubmit then opens the shop order form, hands the result to JSMgr, or
 * shows the server's message.
 */
package com.elsaro.app.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.module.shop.activity.ShopOrderFormAct;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class QRCodeMgr extends BaseMgr {

    public QRCodeMgr(Context context) {
        super(context);
    }

    /**
     * A null, empty or whitespace-only code does nothing.
     */
    public void action(String code) {
        if(StringUtils.isNotBlank(code))
            submitQROrder(code);
    }

    private void submitQROrder(String orderId) {
        String url = EnvMgr.getAppCtx() + "/SysAction/submitQRCode.do";
        Map<String,String> params = new HashMap<String, String>();
        params.put("code", orderId);
        HttpReq req = new HttpReq(url, params);
        // A 30-second timeout with the mask shown, so the user sees progress while the server
        // resolves the code.
        req.setTimeout(30*1000);
        req.setShowMask(true);
        req.setShouldCache(false);
        HttpUtils.post(ActivityMgr.getInstance().currentActivity(), req, handler);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds QRCodeMgr; the reply is delivered there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The response text is expected under the "response" key of the message data.
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            onSubmit(jo);
        }
    };

    /**
     * Any exception, such as a null reply or a missing "result" object, is caught and printed, so
     * an unexpected reply shape shows nothing.
     */
    private void onSubmit(JSONObject jo) {
        try {
            if(jo.getBooleanValue("success")) {
                JSONObject result = jo.getJSONObject("result");
                String type = result.getString("ACTION");
                // ACTION is compared ignoring case, so "saorder" also matches; any other action is
                // silently ignored.
                if("SAORDER".equalsIgnoreCase(type)){
                    String orderId = result.getString("orderId");
                    // The order form receives a bundle entry "data" holding the JSON text
                    // {"orderId": ...}.
                    JSONObject data = new JSONObject();
                    data.put("orderId",orderId);
                    Bundle bundle = new Bundle();
                    bundle.putString("data",data.toJSONString());
                    ActivityHelper.toAct(ActivityMgr.getInstance().currentActivity(),ShopOrderFormAct.class,bundle);
                }else if("JUMP".equalsIgnoreCase(type)){
                    JSMgr js = new JSMgr(myContext);
                    js.toAct(result);
                }
            }else{
                // On failure the server's "msg" text is shown to the user.
                DialogUtils.showMakeText(ActivityMgr.getInstance().currentActivity(),jo.getString("msg"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
