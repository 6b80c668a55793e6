/*
 * Adds one user's own car record to the inherited CarInfo model data: ids for the car and for the
 * garage entry, plate, engine and frame numbers, and the registration date.
 */
package com.elsaro.app.common;

import java.util.Date;

/**
 * 我的车：车型信息加上用户车库里这辆车的信息（车牌、发动机号、车架号、注册时间），由CarMgr以JSON保存
 */
public class UserCarInfo extends CarInfo {
	/**
	 * Fixed at 1 so that Java serialization treats instances as the same version across field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private int carId;
	private int mycarsId;
	private String carLisence;
	private String carEngineNo;
	private String carFrameNo;
	/**
	 * The Date is stored and returned as the same object, so a caller that mutates it also changes
	 * this record.
	 */
	private Date carRegTime;

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public int getMycarsId() {
		return mycarsId;
	}

	public void setMycarsId(int mycarsId) {
		this.mycarsId = mycarsId;
	}

	public String getCarLisence() {
		return carLisence;
	}

	public void setCarLisence(String carLisence) {
		this.carLisence = carLisence;
	}

	public String getCarEngineNo() {
		return carEngineNo;
	}

	public void setCarEngineNo(String carEngineNo) {
		this.carEngineNo = carEngineNo;
	}

	public String getCarFrameNo() {
		return carFrameNo;
	}

	public void setCarFrameNo(String carFrameNo) {
		this.carFrameNo = carFrameNo;
	}

	public Date getCarRegTime() {
		return carRegTime;
	}

	public void setCarRegTime(Date carRegTime) {
		this.carRegTime = carRegTime;
	}
}
