/*
 * Serializable cart line holding a goods item, a quantity starting at 1, a checked flag starting
 * false, a buy type and an item id, all set and read through plain accessors with no validation.
 */
package com.elsaro.app.module.mine.pojo;

import com.elsaro.app.module.shop.pojo.GoodsInfo;

import java.io.Serializable;

public class CartInfo implements Serializable{
	
	/**
	 * cuid 主键
	 * num 购买数量
	 * buyType 购买方式
	 */
	private static final long serialVersionUID = 1L;
	

	private String cuid;
	private GoodsInfo goods;
	/**
	 * Starts at 1, so a new entry counts as one unit until setNum changes it; setNum accepts any
	 * int, including 0 or negative values.
	 */
	private int num = 1;
	private boolean isChecked = false;
	private int buyType;
	private int itemId;
	
	
	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public GoodsInfo getGoods() {
		return goods;
	}

	public void setGoods(GoodsInfo goods) {
		this.goods = goods;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getBuyType() {
		return buyType;
	}

	public void setBuyType(int goodsBuyType) {
		this.buyType = goodsBuyType;
	}

}
