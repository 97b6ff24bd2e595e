/*
 * Mutable bean for a saved or logged-in account: open id, token, username, password, new-user
 * flag, phone, sign and login time. UserAdapter lists these from ParamUtil.getUserModelList and
 * shows only the username.
 */
package com.valtavo.msdk.model;

/**
 * 用户实体类，times为登录时间戳
 */
public class UserModel {
	private String openid;
	private String accesstoken;
	private String username;
	private String password;
	/**
	 * A primitive, so it is false until setNewUser is called.
	 */
	private boolean newUser;
	private String phone;
	private String sign;
	/**
	 * The login time is kept as a String, not as a number.
	 */
	private String times;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isNewUser() {
		return newUser;
	}

	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
}
