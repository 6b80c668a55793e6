/*
 * Keeps two vehicle records, the model (CarInfo) and the user's own car (UserCarInfo), each cached
 * in a field and persisted as JSON under its own preference key. Setting the user's car also
 * derives and stores the model record, and setJSONCarInfo builds both from upper-case server keys.
 * The getters return the cached object or parse stored JSON; getCarName prefers the model record
 * and falls back to the user's car.
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.UserCarInfo;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.SpUtils;

import org.apache.commons.lang3.StringUtils;

public class CarMgr extends BaseMgr {

	public final String SHARESTORE_CAR = "sharestore_car";
	public final String SHARESTORE_MYCAR = "sharestore_mycar";
	private CarInfo carInfo;
	private UserCarInfo myCarInfo;
	
	public CarMgr(Context context) {
		super(context);
	}

	/**
	 * descrb:设置汽车信息
	 */
	public void setCarInfo(CarInfo carInfo){
		this.carInfo = carInfo;
		
		SpUtils.putString(myContext, SHARESTORE_CAR, JSONObject.toJSONString(carInfo,SerializerFeature.UseISO8601DateFormat));
	}
	
	
	/**
	 * descrb:设置我的车信息
	 */
	public void setMyCarInfo(UserCarInfo userCarInfo){
		// userCarInfo must not be null. The shared fields are copied into a new CarInfo so
		// getCarInfo agrees with it; mycarsId, licence, engine and frame numbers and registration
		// time stay only in the UserCarInfo record.
		this.myCarInfo = userCarInfo;
		
		CarInfo carInfo = new CarInfo();
		carInfo.setBrandImg(userCarInfo.getBrandImg());
		carInfo.setBrandName(userCarInfo.getBrandName());
		carInfo.setTypeName(userCarInfo.getTypeName());
		carInfo.setLabelCn(userCarInfo.getLabelCn());
		carInfo.setImg(userCarInfo.getImg());
		carInfo.setCuid(userCarInfo.getCuid());
		carInfo.setCylinderCount(userCarInfo.getCylinderCount());
		carInfo.setFirstMaintenanceKm(userCarInfo.getFirstMaintenanceKm());
		carInfo.setPeriodMaintenanceKm(userCarInfo.getPeriodMaintenanceKm());
		carInfo.setPeriodMaintenanceMonth(userCarInfo.getPeriodMaintenanceMonth());
		// The model record is stored before the own-car record.
		setCarInfo(carInfo);
		
		SpUtils.putString(myContext, SHARESTORE_MYCAR, JSONObject.toJSONString(userCarInfo,SerializerFeature.UseISO8601DateFormat));
	}
	
	/**
	 * descrb:设置汽车信息
	 */
	public void setJSONCarInfo(JSONObject car){
		if(car!=null){
			// Missing keys read as 0. With MYCARS_ID 5 and CAR_ID 12 both branches run, and the
			// second overwrites the CarInfo from setMyCarInfo with one built from the same keys;
			// with only CAR_ID 12 just the model changes; with both 0 nothing is stored.
			int carId = car.getIntValue("CAR_ID");
			int myCarsId = car.getIntValue("MYCARS_ID");
			if(myCarsId!=0){
				UserCarInfo userCarInfo=new UserCarInfo();
				userCarInfo.setMycarsId(myCarsId);
				userCarInfo.setBrandImg(car.getString("BRAND_LOGO"));
				userCarInfo.setBrandName(car.getString("BRAND_NAME"));
				userCarInfo.setTypeName(car.getString("TYPE_NAME"));
				userCarInfo.setLabelCn(car.getString("CAR_NAME"));
				userCarInfo.setImg(car.getString("CAR_IMG"));
				// cuid holds CAR_ID in string form.
				userCarInfo.setCuid(car.getString("CAR_ID"));
				userCarInfo.setCylinderCount(car.getIntValue("CYLINDER_COUNT"));
				userCarInfo.setFirstMaintenanceKm(car.getIntValue("FIRST_MAINTENANCE_KM"));
				userCarInfo.setPeriodMaintenanceKm(car.getIntValue("PERIOD_MAINTENANCE_KM"));
				userCarInfo.setPeriodMaintenanceMonth(car.getIntValue("PERIOD_MAINTENANCE_MONTH"));
				userCarInfo.setCarLisence(car.getString("CAR_LISENCE"));
				userCarInfo.setCarEngineNo(car.getString("CAR_ENGINE_NO"));
				userCarInfo.setCarFrameNo(car.getString("CAR_FRAME_NO"));
				userCarInfo.setCarRegTime(car.getDate("CAR_REG_TIME"));
				setMyCarInfo(userCarInfo);
			}
			if(carId!=0){
				CarInfo carInfo=new CarInfo();
				carInfo.setBrandImg(car.getString("BRAND_LOGO"));
				carInfo.setBrandName(car.getString("BRAND_NAME"));
				carInfo.setTypeName(car.getString("TYPE_NAME"));
				carInfo.setLabelCn(car.getString("CAR_NAME"));
				carInfo.setImg(car.getString("CAR_IMG"));
				carInfo.setCuid(car.getString("CAR_ID"));
				carInfo.setCylinderCount(car.getIntValue("CYLINDER_COUNT"));
				carInfo.setFirstMaintenanceKm(car.getIntValue("FIRST_MAINTENANCE_KM"));
				carInfo.setPeriodMaintenanceKm(car.getIntValue("PERIOD_MAINTENANCE_KM"));
				carInfo.setPeriodMaintenanceMonth(car.getIntValue("PERIOD_MAINTENANCE_MONTH"));
				setCarInfo(carInfo);
			}
		}
	}
	
	/**
	 * Fields are joined with single spaces. Null parts concatenate as "null", so with any CarInfo
	 * present the result is not blank and the fallback runs only when getCarInfo returns null;
	 * with neither record it returns "".
	 */
	public String getCarName(){
		String carName = "";
		
		CarInfo carInfo = getCarInfo();
		if(carInfo!=null){
			carName = carInfo.getBrandName() + " " + carInfo.getTypeName() +" "+carInfo.getCarName();
		}
		if(!StringUtils.isNotBlank(carName)){
			UserCarInfo myCarInfo = getMyCarInfo();
			carName = "";
			if(myCarInfo!=null){
				carName = myCarInfo.getBrandName() + " " + myCarInfo.getTypeName() +" "+myCarInfo.getCarName();
			}
		}
		return carName;
	}
	
	
	/**
	 * descrb:获取汽车信息
	 */
	public CarInfo getCarInfo(){
		// A parsed value is not cached back into the field, and a parse failure gives null.
		CarInfo carInfo = this.carInfo;
		if(carInfo==null){
			String carStr = SpUtils.getString(myContext, SHARESTORE_CAR);
			if(StringUtils.isNotBlank(carStr)){
				try {
					carInfo = JSONObject.parseObject(carStr, CarInfo.class);
				} catch (Exception e) {
				}
			}
		}
		return carInfo;
	}
	
	/**
	 * descrb:获取我的汽车信息
	 */
	public UserCarInfo getMyCarInfo(){
		// Same lookup as getCarInfo, using the own-car key and field.
		UserCarInfo carInfo = this.myCarInfo;
		if(carInfo==null){
			String carStr = SpUtils.getString(myContext, SHARESTORE_MYCAR);
			if(StringUtils.isNotBlank(carStr)){
				try {
					carInfo = JSONObject.parseObject(carStr, UserCarInfo.class);
				} catch (Exception e) {
				}
			}
		}
		return carInfo;
	}
}
