/*
 * Stand-in for the store SDK's resource lookup (the SDK is not rebuilt): the app's resource of a name.
 */
package com.jaldara.sdk.utils;

import android.content.Context;

public class ResourceUtils {

	public static int getLayoutID(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringID(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getID(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
