/*
 * Mutable bean for one product and its attached service item, with one getter and setter per
 * field. It is Serializable with a fixed serialVersionUID, so a stored or passed instance stays
 * readable as long as the fields keep their names and types.
 */
package com.elsaro.app.module.shop.pojo;

import java.io.Serializable;

/**
 * 订单/购物车中的一件商品及其服务项目；以JSON发给服务器和商品清单页，字段名即JSON键名
 */
public class GoodsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String goodsId;
	private String name;
	private String image;
	/**
	 * Prices are doubles while serviceItemCost is a float, so sums that mix them widen to double.
	 */
	private double price;
	private double origPrice;
	/**
	 * The sales count is kept as text, not a number, so it is shown as received.
	 */
	private String saleNum;
	/**
	 * An int, so an absent service item reads as 0 rather than null.
	 */
	private int serviceItemId;
	private String serviceItemName;
	private float serviceItemCost;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getOrigPrice() {
		return origPrice;
	}

	public void setOrigPrice(double origPrice) {
		this.origPrice = origPrice;
	}

	public String getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(String saleNum) {
		this.saleNum = saleNum;
	}

	public int getServiceItemId() {
		return serviceItemId;
	}

	public void setServiceItemId(int serviceItemId) {
		this.serviceItemId = serviceItemId;
	}

	public String getServiceItemName() {
		return serviceItemName;
	}

	public void setServiceItemName(String serviceItemName) {
		this.serviceItemName = serviceItemName;
	}

	public float getServiceItemCost() {
		return serviceItemCost;
	}

	public void setServiceItemCost(float serviceItemCost) {
		this.serviceItemCost = serviceItemCost;
	}
}
