/*
 * A serializable record of one car: its id, brand, type, label and image fields, plus four int
 * values whose names refer to maintenance intervals. Apart from plain getters and setters, the
 * only logic is getCarName. It returns a fixed label for a missing id or the id "0", and otherwise
 * joins brand, type and label. Being Serializable, it can be passed in Intent extras or Bundles.
 */
package com.elsaro.app.common;

import java.io.Serializable;

public class CarInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable only while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String cuid;
	private String labelCn;
	private String brandName;
	private String brandImg;
	private String typeName;
	private String img;
	private int cylinderCount;
	private int firstMaintenanceKm;
	private int periodMaintenanceKm;
	private int periodMaintenanceMonth;

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getLabelCn() {
		return labelCn;
	}

	public void setLabelCn(String labelCn) {
		this.labelCn = labelCn;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandImg() {
		return brandImg;
	}

	public void setBrandImg(String brandImg) {
		this.brandImg = brandImg;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getCylinderCount() {
		return cylinderCount;
	}

	public void setCylinderCount(int cylinderCount) {
		this.cylinderCount = cylinderCount;
	}

	public int getFirstMaintenanceKm() {
		return firstMaintenanceKm;
	}

	public void setFirstMaintenanceKm(int firstMaintenanceKm) {
		this.firstMaintenanceKm = firstMaintenanceKm;
	}

	public int getPeriodMaintenanceKm() {
		return periodMaintenanceKm;
	}

	public void setPeriodMaintenanceKm(int periodMaintenanceKm) {
		this.periodMaintenanceKm = periodMaintenanceKm;
	}

	public int getPeriodMaintenanceMonth() {
		return periodMaintenanceMonth;
	}

	public void setPeriodMaintenanceMonth(int periodMaintenanceMonth) {
		this.periodMaintenanceMonth = periodMaintenanceMonth;
	}

	public String getCarName() {
		// A null cuid and the string "0" both get the fixed label, and the other fields are not
		// consulted.
		if (cuid == null || cuid.equals("0"))
			return "其它";
		// Joins with single spaces, e.g. brand "A", type "B", label "C" give "A B C"; a null part
		// appears as the text "null".
		return brandName + " " + typeName + " " + labelCn;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
