package com.elsaro.app.data;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 
 * json数据模型解析接口
 * 
 *
 */

public interface JsonParse {

	/**
	 * 将本地的数据转化为json数据对象集合
	 */
	List<JSONObject> writeData();
}
