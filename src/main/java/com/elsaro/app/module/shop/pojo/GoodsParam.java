package com.elsaro.app.module.shop.pojo;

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
}
