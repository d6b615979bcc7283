/*
 * Stand-in for the store SDK's configuration (the SDK is not rebuilt).
 */
package com.jaldara.sdk.utils;

public class SDKConfig {

	private int orientation = 0;

	/** 1 is landscape. */
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** The login screen's background drawable; the stand-in sets none (0). */
	public int getLoginBackground() {
		return 0;
	}
}
