/*
 * Serializable bean for one cart line with only getters and setters and no validation, so any
 * value, including a zero or negative count, is stored as given.
 */
package com.elsaro.app.module.mine.pojo;

import java.io.Serializable;

/**
 * 购物车中的一件商品，由服务器返回的JSON填充；recId是购物车记录id，isChecked开始为false
 */
public class CartGoods implements Serializable {
	/**
	 * If fields change while this stays 1, older serialized copies still load, and the fields they
	 * lack get Java default values.
	 */
	private static final long serialVersionUID = 1L;

	private int recId;
	private int goodsId;
	private String goodsName;
	private String goodsImg;
	private String goodsExplain;
	private float goodsPrice;
	/**
	 * Quantity of this goods item in the cart; no lower bound is enforced here.
	 */
	private int goodsNumber;
	private int buyType;
	private int menuMark;
	/**
	 * Selection state for the cart; the explicit false matches the field's default value.
	 */
	private boolean isChecked = false;

	public int getRecId() {
		return recId;
	}

	public void setRecId(int recId) {
		this.recId = recId;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsExplain() {
		return goodsExplain;
	}

	public void setGoodsExplain(String goodsExplain) {
		this.goodsExplain = goodsExplain;
	}

	public float getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(int goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public int getBuyType() {
		return buyType;
	}

	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}

	public int getMenuMark() {
		return menuMark;
	}

	public void setMenuMark(int menuMark) {
		this.menuMark = menuMark;
	}

	/**
	 * Under bean naming this getter and setChecked expose the property as checked, not isChecked.
	 */
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
