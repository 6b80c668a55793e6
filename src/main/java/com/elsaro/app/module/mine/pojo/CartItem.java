/*
 * Serializable cart group that ties a car, its list of cart goods, a chosen station, raw service
 * items with a separate service cost, and two selection flags together, all through plain getters
 * and setters with no checks.
 */
package com.elsaro.app.module.mine.pojo;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.module.station.pojo.StationInfo;

import java.io.Serializable;
import java.util.List;

public class CartItem implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private CarInfo car;
	/**
	 * Null until setCartList is called, so readers must handle a missing list.
	 */
	private List<CartGoods> cartList;
	private StationInfo station;
	/**
	 * Service items are kept as untyped fastjson objects; serviceCost is stored on its own and is
	 * never computed from them here.
	 */
	private List<JSONObject> serviceItems;
	private float serviceCost;
	/**
	 * Marks the station choice separately from the whole group's checked state; both start false.
	 */
	private boolean isCheckedStation = false;
	private boolean isChecked = false;
	
	public CarInfo getCar() {
		return car;
	}

	public void setCar(CarInfo car) {
		this.car = car;
	}

	public List<CartGoods> getCartList() {
		return cartList;
	}

	public void setCartList(List<CartGoods> cartList) {
		this.cartList = cartList;
	}

	public StationInfo getStation() {
		return station;
	}

	public void setStation(StationInfo station) {
		this.station = station;
	}

	public List<JSONObject> getServiceItems() {
		return serviceItems;
	}

	public void setServiceItems(List<JSONObject> serviceItems) {
		this.serviceItems = serviceItems;
	}

	public boolean isCheckedStation() {
		return isCheckedStation;
	}

	public void setCheckedStation(boolean isCheckedStation) {
		this.isCheckedStation = isCheckedStation;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public float getServiceCost() {
		return serviceCost;
	}

	public void setServiceCost(float serviceCost) {
		this.serviceCost = serviceCost;
	}
	
}
