/*
 * Keeps the app's secret info and a client id in shared preferences through SpUtils. SecretInfo is
 * stored as a JSON string and parsed back on read. The client id is generated once and then
 * reused, clearClientId resets both entries, and getTicketId hashes appId together with appSecret.
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.SecretInfo;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.CUIDHexGenerator;
import com.welriza.android.common.utils.MD5Utils;
import com.welriza.android.common.utils.SpUtils;

import org.apache.commons.lang3.StringUtils;

public class SecretMgr extends BaseMgr {

    public final String SHARESTORE_SECRET = "sharestore_secret";
    public final String SHARESTORE_CLIENT_SESSION = "sharestore_client_session";
    public String appSecret = "APP_SECRET_PLACEHOLDER";

    public SecretMgr(Context context) {
        super(context);
    }

    /**
     * Returns null when nothing is stored or the stored text is blank.
     */
    public SecretInfo getSecretInfo() {
        SecretInfo secretInfo = null;
        String secretStr = SpUtils.getString(myContext, SHARESTORE_SECRET);
        if (StringUtils.isNotBlank(secretStr)) {
            secretInfo = JSON.parseObject(secretStr, SecretInfo.class);
        }
        return secretInfo;
    }

    public void setSecretInfo(SecretInfo secretInfo) {
        SpUtils.putString(myContext, SHARESTORE_SECRET, JSON.toJSONString(secretInfo));
    }

    /**
     * MD5 of MainApp.appId concatenated with appSecret; it depends only on these two values, not
     * on anything stored.
     */
    public String getTicketId() {
        return MD5Utils.getMD5String(MainApp.appId + appSecret);
    }

    /**
     * When no id is stored, a new one is generated and saved, so later calls return the same id.
     */
    public String getClientId() {
        String sessionId = SpUtils.getString(myContext, SHARESTORE_CLIENT_SESSION);
        if (sessionId == null) {
            sessionId = CUIDHexGenerator.getInstance().generate();
            SpUtils.putString(myContext, SHARESTORE_CLIENT_SESSION, sessionId);
        }
        return sessionId;
    }

    /**
     * Resets the client session and the secret info together.
     */
    public void clearClientId() {
        SpUtils.putString(myContext, SHARESTORE_CLIENT_SESSION, null);
        SpUtils.putString(myContext, SHARESTORE_SECRET, null);
    }
}
