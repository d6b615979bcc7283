/*
 * Stand-in for the store SDK's result callback (the SDK is a sign-in and billing client, not rebuilt).
 */
package com.jaldara.sdk.login;

public interface MzwApiCallback {

	void onResult(int resultCode, Object result);
}
