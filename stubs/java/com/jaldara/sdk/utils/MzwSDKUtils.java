/*
 * Stand-in for the store SDK's helpers (the SDK is not rebuilt).
 */
package com.jaldara.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MzwSDKUtils {

	/** The manifest's meta-data MZWAPPKEY, or null. */
	public static String getAppkey(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString("MZWAPPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
