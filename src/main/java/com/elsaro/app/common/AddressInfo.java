/*
 * Bean for one delivery address: an int address id, the consignee's name and mobile number,
 * province, city and district ids as strings, and the free-text address line.
 */
package com.elsaro.app.common;

/**
 * 收货地址，由AddressMgr以JSON保存
 */
public class AddressInfo {
	/**
	 * Stays 0 until set, so an unset id cannot be told apart from id 0.
	 */
	private int addressId;
	private String consignee;
	private String mobile;
	/**
	 * The region ids are Strings, unlike addressId, so comparisons must use equals rather than ==.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;
	private String address;

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
