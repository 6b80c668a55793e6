/*
 * A plain bean of device details: identifiers, screen size in pixels, model, release, SDK and
 * manufacturer. It has only getters and setters and no logic.
 */
package com.welriza.android.common.pojo;

/**
 * 设备信息，DeviceMgr 以 json 保存。
 */
public class DeviceInfo {
	private String imei;
	private String imsi;
	/**
	 * A JSON mapper such as fastjson takes its keys from the getter and setter names, misspellings
	 * included. Renaming them changes the stored form, and data saved earlier would no longer read
	 * back.
	 */
	private int heigthPixles;
	private int widthPixles;
	private String model;
	private String release;
	private String sdk;
	private String manufacturer;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public int getHeigthPixles() {
		return heigthPixles;
	}

	public void setHeigthPixles(int heigthPixles) {
		this.heigthPixles = heigthPixles;
	}

	public int getWidthPixles() {
		return widthPixles;
	}

	public void setWidthPixles(int widthPixles) {
		this.widthPixles = widthPixles;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getSdk() {
		return sdk;
	}

	public void setSdk(String sdk) {
		this.sdk = sdk;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
}
