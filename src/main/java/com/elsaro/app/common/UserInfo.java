/*
 * Holds the signed-in user's profile as plain properties, each with a getter and a setter.
 * fastjson reads and writes it through those accessors, so an annotation on an accessor decides
 * what a JSON copy holds.
 */
package com.elsaro.app.common;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 登录用户信息，由UserMgr以JSON保存（密码不保存）
 */
public class UserInfo {
	private String userId;
	private String loginName;
	private String userName;
	private String password;
	private String cityId;
	private String cityName;
	private String orgId;
	private String orgName;
	private String email;
	private String mobilephone;
	private String headPic;
	private String nickname;
	/**
	 * Starts false, so a user read from JSON without this key counts as no member.
	 */
	private boolean isMember;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * With serialize = false, fastjson leaves the password out of any JSON it writes from this
	 * object. A copy read back from that JSON therefore has a null password, even though the
	 * setter would still accept one.
	 */
	@JSONField(serialize = false)
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * fastjson maps the getIsMember/setIsMember pair to a JSON key named isMember, so this boolean
	 * is read and written under that name.
	 */
	public boolean getIsMember() {
		return isMember;
	}

	public void setIsMember(boolean isMember) {
		this.isMember = isMember;
	}
}
