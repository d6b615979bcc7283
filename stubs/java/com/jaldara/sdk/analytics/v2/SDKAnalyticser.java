/*
 * Stand-in for the store SDK's analytics client (the analytics service is not rebuilt): it logs
 * each event.
 */
package com.jaldara.sdk.analytics.v2;

import android.content.Context;
import android.util.Log;

public class SDKAnalyticser {

	public static void click(Context context, String event, String session) {
		Log.i("SDKAnalyticser", "click " + event + " session " + session);
	}
}
