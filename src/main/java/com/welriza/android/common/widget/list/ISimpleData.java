/*
 * Declares a data item offering display text and a JSON object.
 */
package com.welriza.android.common.widget.list;

import com.alibaba.fastjson.JSONObject;

public interface ISimpleData {

	public String getText();

	public JSONObject getJson();

}
