/*
 * Fetches a temporary token from the server synchronously. syncGetToken starts a worker thread and
 * waits on a latch for at most a timeout read from shared preferences. The worker builds the URL
 * from the app id, client id, stored secret token and user id, makes a blocking HTTP call, stores
 * the result in a shared one-element array and counts the latch down. A separate Handler sets the
 * token field from an asynchronous reply and releases the latch field.
 */
package com.elsaro.app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.SecretInfo;
import com.elsaro.app.common.UserInfo;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.SpUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TokenMgr extends BaseMgr {
    /**
     * Reset to "" by each syncGetToken call; only the handler gives it a server value.
     */
    private String token;
    /**
     * Holds the latch from the latest syncGetToken call. The handler counts it down, so it must be
     * set before the handler receives a message.
     */
    private CountDownLatch latch;

    public TokenMgr(Context context) {
        super(context);
    }

    /**
     * Blocks the calling thread for up to getOutTime milliseconds. Returns "" on timeout,
     * interruption or failure.
     */
    public String syncGetToken() {
        token = "";
        // A one-element array lets the anonymous Runnable hand back a result, since captured
        // locals must be final.
        final String[] out = {""};
        boolean done = false;
        try {
            final CountDownLatch callLatch = new CountDownLatch(1);
            latch = callLatch;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    getTempToken(callLatch, out);
                }
            }).start();

            // await returns false if the timeout runs out first; then any value the worker writes
            // later is discarded.
            done = callLatch.await(getOutTime(), TimeUnit.MILLISECONDS);
            System.out.println(done);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return done ? out[0] : "";
    }

    /**
     * Reads "getTempTokenOutTime": "8000" gives 8000 ms. A missing or non-numeric value gives 5000
     * ms, and so does a digit string too large for int, because the parse fails.
     */
    private int getOutTime() {
        try {
            String time = SpUtils.getString(myContext, "getTempTokenOutTime");
            if (StringUtils.isNumeric(time)) {
                return Integer.parseInt(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 5 * 1000;
    }

    private void getTempToken(CountDownLatch callLatch, String[] out) {
        try {
            String url = EnvMgr.getAppCtx() + "/TokenAction/auth/getTempToken.do";
            if (url != null) {
                // Adds "?" or "&" depending on whether the base URL already has a query.
                if (url.indexOf("?") == -1) {
                    url += "?";
                } else {
                    url += "&";
                }
                url += "appId=" + MainApp.appId;
                url += ("&clientId=" + MainApp.getSecretMgr().getClientId());
                SecretInfo secretInfo = MainApp.getSecretMgr().getSecretInfo();
                if (secretInfo != null) {
                    url += ("&token=" + secretInfo.getToken());
                }
                UserInfo userInfo = MainApp.getUserMgr().getUserInfo();
                if (userInfo != null) {
                    url += ("&userId=" + userInfo.getUserId());
                }
            }
            // The HTTP call uses the same timeout as the caller's wait, so a reply that arrives
            // near the limit may come after the caller has given up.
            String rp = HttpUtils.connect(url, getOutTime());
            JSONObject jo = JSONObject.parseObject(rp);
            // An unsuccessful reply yields "". A null reply throws and is handled in the catch.
            if (jo.getBooleanValue("success")) {
                String result = jo.getString("result");
                out[0] = result;
            } else {
                out[0] = "";
            }
            callLatch.countDown();
        } catch (Exception e) {
            e.printStackTrace();
            // The latch is counted down on failure too, so the caller does not wait out the whole
            // timeout after an error.
            callLatch.countDown();
        }
    }

    /**
     * Stores the result, or on failure the "mgs" field, into token. It shows the value as a toast
     * and then releases the current latch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            if (jo.getBooleanValue("success")) {
                String result = jo.getString("result");
                token = result;
            } else {
                token = jo.getString("mgs");
            }
            Log.i("TokenMgr", "------------token received");
            Toast.makeText(myContext, token, Toast.LENGTH_SHORT).show();
            latch.countDown();
        }
    };

}
