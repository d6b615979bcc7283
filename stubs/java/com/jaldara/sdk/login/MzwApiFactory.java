/*
 * Stand-in for the store SDK's entry point (the sign-in and billing services are not rebuilt):
 * init keeps the orientation, doLogin opens the SDK's login screen, doPay answers unpaid.
 */
package com.jaldara.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jaldara.sdk.login.activity.LoginActivityTest;
import com.jaldara.sdk.pay.domain.Order;
import com.jaldara.sdk.utils.SDKConfig;

import java.util.HashMap;
import java.util.Map;

public class MzwApiFactory {

	private static final MzwApiFactory INSTANCE = new MzwApiFactory();

	private final SDKConfig config = new SDKConfig();
	private final Map<Integer, MzwApiCallback> callbacks = new HashMap<Integer, MzwApiCallback>();
	private boolean paying = false;

	public static MzwApiFactory getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity, int orientation, int flag, MzwApiCallback callback) {
		config.setOrientation(orientation);
		callback.onResult(1, null);
	}

	/** Keeps the callback as getCallback(-1) for the login screen, then opens it. */
	public void doLogin(Activity activity, MzwApiCallback callback) {
		callbacks.put(-1, callback);
		activity.startActivity(new Intent(activity, LoginActivityTest.class));
	}

	/** The billing stand-in: no order is paid (code 0) unless a test has called setPaying(true). */
	public void doPay(Activity activity, Order order, MzwApiCallback callback) {
		Log.i("MzwApiFactory", "doPay " + order + (paying ? ": paid" : ": unpaid"));
		callback.onResult(paying ? 1 : 0, order);
	}

	/** For tests only: lets the billing stand-in answer paid. */
	public void setPaying(boolean paying) {
		this.paying = paying;
	}

	public SDKConfig getConfig() {
		return config;
	}

	public MzwApiCallback getCallback(int key) {
		return callbacks.get(key);
	}
}
