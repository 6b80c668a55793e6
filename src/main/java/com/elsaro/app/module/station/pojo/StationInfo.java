/*
 * Mutable, Serializable bean for one service station: numeric id, name, address, score and image
 * reference, each with a getter and setter.
 */
package com.elsaro.app.module.station.pojo;

import java.io.Serializable;

/**
 * 服务站信息，由服务器返回的JSON（stationInfo）填充
 */
public class StationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int serviceId;
	private String serviceName;
	private String serviceAddress;
	/**
	 * A float, so a fractional rating such as 4.5 is kept; an unset score reads as 0.
	 */
	private float score;
	private String img;

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
