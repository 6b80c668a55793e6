/*
 * Callback contract that receives a chosen location as JSON and returns a boolean.
 */
package com.elsaro.app.module.home.listener;

import com.alibaba.fastjson.JSONObject;

public interface OnLocationListener {
    public boolean select(JSONObject location);
}
