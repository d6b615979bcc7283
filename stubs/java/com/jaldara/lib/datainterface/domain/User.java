/*
 * Stand-in for the store SDK's signed-in user (the sign-in service is not rebuilt).
 */
package com.jaldara.lib.datainterface.domain;

public class User {

	private final String username;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
