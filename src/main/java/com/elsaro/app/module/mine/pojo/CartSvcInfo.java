/*
 * Serializable holder for one service item's id, name and cost, with no validation in its setters.
 */
package com.elsaro.app.module.mine.pojo;

import java.io.Serializable;

public class CartSvcInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	

	private int svcItemId;
	private String svcItemName;
	/**
	 * A float that stays 0.0 until set.
	 */
	private float svcItemCost;
	
	public int getSvcItemId() {
		return svcItemId;
	}
	public void setSvcItemId(int svcItemId) {
		this.svcItemId = svcItemId;
	}
	public String getSvcItemName() {
		return svcItemName;
	}
	public void setSvcItemName(String svcItemName) {
		this.svcItemName = svcItemName;
	}
	public float getSvcItemCost() {
		return svcItemCost;
	}
	public void setSvcItemCost(float svcItemCost) {
		this.svcItemCost = svcItemCost;
	}
	
}
