/*
 * Resolves the app's endpoint URLs, letting values stored in URLDB override the built-in paths. At
 * creation the base is read from URLDB key "AppCtx", falling back to EnvMgr's app context.
 * refreshUrl then fills each public field through get. get prefers a stored URL for the key,
 * otherwise the default path, and adds the base in front unless the result already starts with
 * "http".
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.elsaro.app.common.MainApp;
import com.elsaro.app.db.URLDB;
import com.welriza.android.common.manager.BaseMgr;

public class URLMgr extends BaseMgr {

    private static URLMgr instance_ = null;
    public URLDB urlDB = URLDB.getInstance();
    /**
     * Set during field initialization, before the constructor body runs, so refreshUrl already
     * sees the base.
     */
    public String service_ = urlDB.getString(myContext, "AppCtx", EnvMgr.getAppCtx());

    public String HOME_HOMEADVERT;
    public String LOGIN;

    public String SYS_CHECKUPDATECONFIG;
    public String SYS_LOG;
    public String SYS_LOGNEW;
    public String SYS_CHECKVERSIONNEW;
    public String SYS_DIALOGREQUEST;
    public String SYS_GETTEMPTOKEN;

    public String USER_CHECKCODE;
    public String USER_FORGOTPASSWORDSMSCODE;
    public String USER_REGISTERNEW;
    public String USER_REGISTERVOICECODE;
    public String USER_REGISTERSMSCODE;
    public String USER_SAVEUSERCAR;
    public String USER_UPDATEPASSWORD;
    public String USER_VALIDSMSCODE;

    private void refreshUrl() {
        HOME_HOMEADVERT = get("HOME_HOMEADVERT", "/HomeAction/homeAdvert.do");
        LOGIN = get("LOGIN", "/json/login.do");

        USER_REGISTERNEW = get("USER_REGISTERNEW", "/UserAction/registerNew.do");
        USER_SAVEUSERCAR = get("USER_SAVEUSERCAR", "/UserAction/saveUserCar.do");
        USER_FORGOTPASSWORDSMSCODE = get("USER_FORGOTPASSWORDSMSCODE", "/UserAction/forgotPasswordSmsCode.do");
        // Some keys use names like "UserAction_updatePassword" instead of the field name, so
        // overrides must be stored under exactly these keys.
        USER_UPDATEPASSWORD = get("UserAction_updatePassword", "/UserAction/updatePassword.do");
        USER_VALIDSMSCODE = get("UserAction_validSmsCode", "/UserAction/validSmsCode.do");
        USER_REGISTERVOICECODE = get("USER_REGISTERVOICECODE", "/UserAction/registerVoiceCode.do");
        USER_CHECKCODE = get("UserAction_checkCode", "/UserAction/checkCode.do");
        USER_REGISTERSMSCODE = get("USER_REGISTERSMSCODE", "/UserAction/registerSmsCode.do");

        SYS_LOGNEW = get("SYS_LOGNEW", "/SysAction/logNew.do");
        SYS_LOG = get("SYS_LOG", "/SysAction/log.do");
        SYS_CHECKUPDATECONFIG = get("SYS_CHECKUPDATECONFIG", "/SysAction/checkUpdateConfig.do");
        // The default path carries a query string; the base is still added in front.
        SYS_CHECKVERSIONNEW = get("SYS_CHECKVERSIONNEW", "/SysAction/checkVersionNew.do?client=nortevia");
        SYS_DIALOGREQUEST = get("SYS_DIALOGREQUEST", "/SysAction/dialogRequest.do");
        SYS_GETTEMPTOKEN = get("SYS_GETTEMPTOKEN", "/TokenAction/auth/getTempToken.do");
    }

    /**
     * Example: with base B and nothing stored for "LOGIN", the result is B + "/json/login.do". A
     * stored value starting with "http", including "https", is used as is.
     */
    private static String get(String key, String path) {
        URLMgr urlMgr_ = URLMgr.getInstance();
        String url = urlMgr_.urlDB.getString(myContext, key);
        if (url == null) url = path;
        if (!url.startsWith("http")) url = urlMgr_.service_ + url;
        return url;
    }

    private URLMgr(Context context) {
        super(context);
        // instance_ is set before refreshUrl because get calls getInstance; if it were still null
        // there, getInstance would build another URLMgr and recurse.
        instance_ = this;
        refreshUrl();
    }

    /**
     * Lazily builds the single instance with MainApp's context.
     */
    private static URLMgr getInstance() {
        if (instance_ == null) {
            instance_ = new URLMgr(MainApp.getMyContext());
        }
        return instance_;
    }

}
