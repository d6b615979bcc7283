/*
 * Answers the game's questions about its package, the device, the locale and push registration,
 * and ends processes. Lookups that can fail return null or 0 instead of throwing. Parse is set up
 * at most once per process behind a static flag. registerPush gives an id only after initParse has
 * run. The overload of getMetaData that takes a context, and initParse, can run before the game
 * activity exists.
 */
package com.dalrolio.ext;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dalrolio.ram.BattleAlert;
import com.parse.Parse;
import com.parse.ParseInstallation;

import java.util.List;
import java.util.Locale;

/**
 * Device, package and push facts for the game. Like BattleAlert's static helpers they go through
 * BattleAlert.getInstance(); initParse gets its context.
 */
public class DeviceHelper {

	// Parse keeps static state, so it is set up once a process.
	private static boolean parseReady = false;

	public static String getMetaData(String key) {
		return getMetaData(BattleAlert.getInstance(), key);
	}

	/**
	 * Any failure, a missing meta-data bundle or an absent key gives null. Other values come back
	 * through toString, so a number in the manifest arrives as its decimal text.
	 */
	private static String getMetaData(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Flags 0 asks for no optional package details; versionName and versionCode are filled in
	 * regardless.
	 */
	private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		BattleAlert game = BattleAlert.getInstance();
		return game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
	}

	public static String getVersionName() {
		try {
			return getPackageInfo().versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gives 0 when the package lookup fails, so a caller cannot tell that apart from a real
	 * version code of 0.
	 */
	public static int getVersionCode() {
		try {
			return getPackageInfo().versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDeviceName() {
		return Build.DEVICE;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(BattleAlert.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Sets up Parse push from the manifest's meta-data and saves this installation in the background. */
	public static void initParse(Context context) {
		// A second call returns here, so the setup and the installation save happen once per
		// process.
		if (parseReady) {
			return;
		}
		Parse.initialize(new Parse.Configuration.Builder(context)
				.applicationId(getMetaData(context, "com.parse.APPLICATION_ID"))
				.clientKey(getMetaData(context, "com.parse.CLIENT_KEY"))
				.server(getMetaData(context, "com.parse.SERVER_URL"))
				.build());
		// Set only after initialize has returned. If initialize throws, the flag stays false and
		// registerPush keeps answering null.
		parseReady = true;
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}

	/** The push installation id, or null while Parse is not set up. */
	public static String registerPush() {
		return parseReady ? ParseInstallation.getCurrentInstallation().getInstallationId() : null;
	}

	public static void killOtherApp() {
		BattleAlert game = BattleAlert.getInstance();
		ActivityManager activityManager = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// The activity manager can give null instead of a list; then nothing is killed.
		if (appProcesses == null) {
			return;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			for (String packageName : appProcess.pkgList) {
				// Every package of every listed process is compared with the game's own. Only
				// other packages reach killBackgroundProcesses, and BattleAlertTest checks that
				// the game's process is spared.
				if (!packageName.equals(game.getPackageName())) {
					activityManager.killBackgroundProcesses(packageName);
				}
			}
		}
	}

	/** Finishes the game's activity when there is one and ends the process. */
	public static void exitApp() {
		BattleAlert game = BattleAlert.getInstance();
		if (game != null) {
			game.finish();
		}
		// Runs whether or not an activity existed, so the process ends even before the game has
		// started.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
