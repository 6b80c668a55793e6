/*
 * A plain bean for a location fix: coordinates, direction, POI, city, address and the time of the
 * update. Every field may be null and there is no logic.
 */
package com.welriza.android.common.pojo;

import java.util.Date;

/**
 * 位置信息，LocationMgr 以 json 保存。
 */
public class LocationInfo {
	/**
	 * Boxed types let null stand for "not known yet" rather than a real 0.
	 */
	private Double latitude;
	private Double longitude;
	// 方向
	private Float direct;
	private String poi;
	private String cityName;
	private String cityCode;
	private String address;
	/**
	 * fastjson writes Date as epoch milliseconds by default.
	 */
	private Date updateTime;

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Float getDirect() {
		return direct;
	}

	public void setDirect(Float direct) {
		this.direct = direct;
	}

	public String getPoi() {
		return poi;
	}

	public void setPoi(String poi) {
		this.poi = poi;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
