/*
 * Stand-in for the store SDK's sign-in result hand-off (the SDK is not rebuilt): a token answers
 * the login screen's caller with 1 and closes the screen, unless the screen or this load was
 * canceled.
 */
package com.jaldara.sdk.login.impl;

import com.jaldara.sdk.login.MzwApiCallback;
import com.jaldara.sdk.login.activity.LoginActivityTest;

public class GotTokenCallBack {

	private final LoginActivityTest activity;
	private final MzwApiCallback callback;
	private boolean canceled = false;

	public GotTokenCallBack(LoginActivityTest activity, MzwApiCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onGotToken(String token) {
		if (canceled || activity.isCanceled()) {
			return;
		}
		if (callback != null) {
			callback.onResult(1, token);
		}
		activity.finish();
	}

	public void cancelLoad() {
		canceled = true;
	}
}
