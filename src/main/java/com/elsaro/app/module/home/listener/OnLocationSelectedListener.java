/*
 * Callback contract that receives a chosen LocationInfo and returns a boolean.
 */
package com.elsaro.app.module.home.listener;

import com.welriza.android.common.pojo.LocationInfo;

public interface OnLocationSelectedListener {
    public boolean select(LocationInfo location);
}
