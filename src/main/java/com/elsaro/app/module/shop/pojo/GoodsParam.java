/*
 * One name/value pair of product parameters. Its toString yields its JSON text, so a list of them
 * can be passed between screens as strings.
 */
package com.elsaro.app.module.shop.pojo;

import com.alibaba.fastjson.JSON;

/**
 * 商品参数：名称和值
 */
public class GoodsParam {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** 参数页以JSON文本传递，GoodsCommonAct再解析回来 */
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
