/*
 * Stand-in for the store SDK's saved user (the sign-in service is not rebuilt). fromId is "1" for
 * QQ, "2" for Weibo and empty for a typed account.
 */
package com.jaldara.libs.accounts;

public class UserData {

	private final String fromId;
	private final String openid;
	private final String userName;
	private final String pwd;

	public UserData(String fromId, String openid, String userName, String pwd) {
		this.fromId = fromId;
		this.openid = openid;
		this.userName = userName;
		this.pwd = pwd;
	}

	public String getFromId() {
		return fromId;
	}

	public String getOpenid() {
		return openid;
	}

	public String getUserName() {
		return userName;
	}

	public String getPwd() {
		return pwd;
	}
}
