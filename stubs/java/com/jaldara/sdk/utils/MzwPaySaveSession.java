/*
 * Stand-in for the store SDK's session holder (the SDK is not rebuilt): one session id a process.
 */
package com.jaldara.sdk.utils;

import java.util.UUID;

public class MzwPaySaveSession {

	private static final String SESSION = UUID.randomUUID().toString();

	public static String getSession() {
		return SESSION;
	}
}
