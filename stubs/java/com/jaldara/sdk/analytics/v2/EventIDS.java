/*
 * Stand-in for the store SDK's analytics event names (the analytics service is not rebuilt).
 */
package com.jaldara.sdk.analytics.v2;

public class EventIDS {

	public static final String CLICK_LOGIN = "click_login";
	public static final String CLICK_ONKEY = "click_onkey";
}
