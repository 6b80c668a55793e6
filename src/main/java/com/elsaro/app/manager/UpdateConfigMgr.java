/*
 * Pulls configuration entries from the server and writes them into shared preferences. checkUpdate
 * sends the stored version code and, when present, the current car id to checkUpdateConfig.do. On
 * success the handler passes the result array to update, which writes each entry's VALUE under KEY
 * in the preferences file named by PATH. checkUpdateTemp runs the same check after a delay.
 */
package com.elsaro.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新重要的配置信息
 */
public class UpdateConfigMgr extends BaseMgr {

    /**
     * Preference key for the version code that is sent; nothing in this class writes it.
     */
    private String updateCodeKey = "UPDATEVERSIONCODE";


    public UpdateConfigMgr(Context context) {
        super(context);
    }

    /**
     * Runs checkUpdate after 10 * 1000 ms. The Handler binds to the calling thread's Looper, so
     * the caller must be on a Looper thread. The toast appears right after the request is started,
     * not when the reply arrives.
     */
    public void checkUpdateTemp() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
                Toast.makeText(myContext, "checkUpdate", Toast.LENGTH_SHORT).show();
            }
        }, 10 * 1000);
    }

    public void checkUpdate() {
        try {
            String url = EnvMgr.getAppCtx() + "/SysAction/checkUpdateConfig.do";
            Map<String, String> params = new HashMap<String, String>();
            // "0" is sent when no version code is stored.
            String uKey = SpUtils.getString(myContext, updateCodeKey, "0");
            params.put("versionCode", uKey);

            CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
            // carId is sent only when car info exists.
            if (carInfo != null) {
                params.put("carId", carInfo.getCuid());
            }
            HttpReq req = new HttpReq(url);
            req.setParams(params);
            req.setShowMask(false);
            req.setShouldCache(false);
            // Sent through HttpUtils as a GET with no mask and no cache; the reply arrives in the
            // handler below.
            HttpUtils.get(myContext, req, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null reply, an unsuccessful reply or a missing result array changes nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            if (jo != null && jo.getBooleanValue("success")) {
                JSONArray ja = jo.getJSONArray("result");
                if (ja != null)
                    update(ja);
            }
        }
    };

    /**
     * Example: {"PATH":"p","KEY":"k","VALUE":"v"} writes k = "v" into the private preferences file
     * "p". Each entry is committed on its own, so an exception partway through keeps the earlier
     * entries and skips the rest.
     */
    private void update(JSONArray ja) {
        try {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String path = jo.getString("PATH");
                String key = jo.getString("KEY");
                String value = jo.getString("VALUE");
                SharedPreferences settings = myContext.getSharedPreferences(path, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(key, value);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
