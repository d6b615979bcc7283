/*
 * Stand-in for the store SDK's general helpers (the SDK is not rebuilt).
 */
package com.jaldara.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.zip.ZipFile;

public class GeneralUtils {

	/** The channel: the zip comment of the app's own apk, or null when there is none. */
	public static String extractZipComment(Context context) {
		try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
			return apk.getComment();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkEnable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
