/*
 * Keeps the logged-in user's UserInfo in memory and also stores it as JSON in shared preferences,
 * together with a history list of users who have logged out. getUserInfo loads the stored user the
 * first time it is needed. setUserInfo writes to both memory and preferences. The two-argument
 * setUserInfo copies server field names onto a UserInfo. logOut adds the user to the history list,
 * then clears the user, car info and client id and sets the logout flag.
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserMgr extends BaseMgr {
	/**
	 * Preference key that logOut sets to "true".
	 */
	public static String LOGOUTKEY="LOG_OUT_KEY";
	public UserMgr(Context context) {
		super(context);
	}

	/**
	 * Returns the cached user. On a miss it parses the stored JSON, and a blank value or a parse
	 * error leaves the result null.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			String userInfo = SpUtils.getString(myContext, SHARESTORE_USER);
			if (StringUtils.isNotBlank(userInfo)) {
				try {
					this.userInfo = JSONObject.parseObject(userInfo,
							UserInfo.class);
				} catch (Exception e) {
				}
			}

		}
		return userInfo;
	}

	public void clearUserInfo() {
		setUserInfo(null);
	}

	/**
	 * Passing null clears the user in memory and overwrites the stored JSON.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		SpUtils.putString(myContext, SHARESTORE_USER,
				JSONObject.toJSONString(this.userInfo));
	}

	/**
	 * Copies result onto the current user, or onto a new UserInfo when nobody is loaded.
	 */
	public void setUserIofo(JSONObject result) {
		if (result != null) {
			UserInfo userInfo = getUserInfo();
			setUserInfo(userInfo, result);
		}
	}

	public void setUserInfo(UserInfo userInfo, JSONObject result) {
		if (result != null) {
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			// 组装UserInfo
			userInfo.setUserId(result.getString("USER_NAME"));
			userInfo.setUserName(result.getString("USER_NAME"));
			userInfo.setPassword(result.getString("PASSWORD"));
			userInfo.setCityId(result.getString("RELATED_DISTRICT_CUID"));
			userInfo.setCityName(result.getString("DISTRICT_NAME"));
			userInfo.setOrgId(result.getString("RELATED_ORGANIZATION_CUID"));
			userInfo.setOrgName(result.getString("ORGANIZATION_NAME"));
			userInfo.setEmail(result.getString("EMAIL"));
			userInfo.setMobilephone(result.getString("MOBILE_PHONE"));
			userInfo.setHeadPic(result.getString("HEAD_PIC"));
			userInfo.setNickname(result.getString("NICKNAME"));
			// Membership depends on the count: 0 gives false and 3 gives true.
			if (result.getInteger("MEMBERSHIP_COUNT") > 0) {
				userInfo.setIsMember(true);
			} else {
				userInfo.setIsMember(false);
			}
			setUserInfo(userInfo);
		}
	}

	/**
	 * Returns an empty list when nothing is stored or parsing fails.
	 */
	public List<UserInfo> getHisUserInfoList() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		String hisUserInfoList = SpUtils.getString(myContext, SHARESTORE_USER_HIS);
		if (StringUtils.isNotBlank(hisUserInfoList)) {
			try {
				list=JSONArray.parseArray(hisUserInfoList, UserInfo.class);
			} catch (Exception e) {
			}
		}
		return list ;
	}

	public void logOut() {
		if (userInfo != null) {
			List<UserInfo> list = getHisUserInfoList();
			// Duplicates are detected through UserInfo's equals, and the whole list is rewritten
			// each time.
			if (!list.contains(userInfo)) {
				list.add(userInfo);
			}
			SpUtils.putString(myContext, SHARESTORE_USER_HIS, JSON.toJSONString(list));
		}
		// Must come after the history step, which reads userInfo before it is set to null.
		clearUserInfo();
		MainApp.getCarMgr().setCarInfo(null);
		MainApp.getSecretMgr().clearClientId();
		SpUtils.putString(myContext, LOGOUTKEY, "true");
	}

	private UserInfo userInfo;
	private final String SHARESTORE_USER = "sharestore_user";
	/**
	 * Key for the history list that logOut appends to and getHisUserInfoList reads.
	 */
	public final String SHARESTORE_USER_HIS = "sharestore_user_his";

}
