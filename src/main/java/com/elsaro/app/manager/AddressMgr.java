/*
 * Keeps the user's address in a field and persists it as JSON under SHARESTORE_ADDRRESS through
 * SpUtils. The getter falls back to parsing the stored string when the field is null, and
 * setJSONCarInfo builds an AddressInfo from upper-case server keys before storing it.
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elsaro.app.common.AddressInfo;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.SpUtils;

import org.apache.commons.lang3.StringUtils;

public class AddressMgr extends BaseMgr {

	public final String SHARESTORE_ADDRRESS = "sharestore_address";
	private AddressInfo addressInfo;
	
	public AddressMgr(Context context) {
		super(context);
	}

	/**
	 * descrb:获取地址信息
	 */
	public AddressInfo getAddressInfo(){
		// A value read from storage is not put back into the field, so each call re-parses until
		// setAddressInfo runs; a parse failure is swallowed and yields null.
		AddressInfo address = addressInfo;
		if(address==null){
			String addressStr = SpUtils.getString(myContext, SHARESTORE_ADDRRESS);
			if(StringUtils.isNotBlank(addressStr)){
				try {
					address = JSONObject.parseObject(addressStr, AddressInfo.class);
				} catch (Exception e) {
				}
			}
		}
		return address;
	}
	
	/**
	 * descrb:设置地址信息
	 */
	public void setAddressInfo(AddressInfo addressInfo){
		this.addressInfo = addressInfo;
		// Dates are written in ISO-8601 form, which the getter's parse reads back.
		SpUtils.putString(myContext, SHARESTORE_ADDRRESS, JSONObject.toJSONString(addressInfo,SerializerFeature.UseISO8601DateFormat));
	}
	
	/**
	 * descrb:设置地址信息
	 */
	public void setJSONCarInfo(JSONObject address){
		if(address!=null){
			int addressId = address.getIntValue("ADDRESS_ID");
			// getIntValue gives 0 for a missing key, so a map without ADDRESS_ID, or with 0,
			// stores nothing.
			if(addressId!=0){
				AddressInfo addressInfo=new AddressInfo();
				addressInfo.setAddressId(addressId);
				addressInfo.setConsignee(address.getString("CONSIGNEE"));
				addressInfo.setMobile(address.getString("MOBILE"));
				addressInfo.setProvinceId(address.getString("PROVINCE"));
				addressInfo.setCityId(address.getString("CITY"));
				addressInfo.setDistrictId(address.getString("DISTRICT"));
				addressInfo.setAddress(address.getString("ADDRESS"));
				setAddressInfo(addressInfo);
			}
		}
	}

}
