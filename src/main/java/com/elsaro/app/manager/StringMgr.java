/*
 * Looks up a string by key in StringDB using this manager's context, passing the caller's default
 * value along.
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.elsaro.app.db.StringDB;
import com.welriza.android.common.manager.BaseMgr;

public class StringMgr extends BaseMgr {

    public StringMgr(Context context) {
        super(context);
    }

    public String get(String key,String defaultValue) {
        return StringDB.getInstance().getString(myContext,key,defaultValue);
    }

}
