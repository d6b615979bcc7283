/*
 * Stand-in for the store SDK's sign-in request (the sign-in service is not rebuilt).
 */
package com.jaldara.libs.accounts;

public class AccountParameter {

	private String username;
	private String pwd;
	private String path;
	private boolean random;
	private String channel;
	private String session;
	private String appKey;
	private String fromId;
	private String uid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setRandom(boolean random) {
		this.random = random;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
