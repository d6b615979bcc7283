/*
 * Exercises the game activity: start-up, the native calls answered from Java, killing other apps,
 * the crash handler and shake feedback. launch starts the activity as the home launcher would, and
 * the other test classes use it too. Native calls are read through NativeLog. The device facts
 * expected in initData are read from the same sources that DeviceHelper uses.
 */
package com.dalrolio.ram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;

import com.dalrolio.NativeLog;
import com.dalrolio.ext.DeviceHelper;
import com.zalvavex.alert.mzw.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class BattleAlertTest {

	private final Context app = RuntimeEnvironment.getApplication();

	public static ActivityController<BattleAlert> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs create, start, postCreate, resume and visible, so everything the game does on
		// start has happened when this returns.
		return Robolectric.buildActivity(BattleAlert.class, launcher).setup();
	}

	@Test
	public void startSendsDeviceInfoToTheGame() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under the id that the game is expected to clear when it starts.
		notifications.notify(20140403, new Notification());
		// A fixed ANDROID_ID lets the "id" field be checked against a known value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		NativeLog log = new NativeLog();

		ActivityController<BattleAlert> first = launch();
		BattleAlert game = first.get();

		assertTrue(app instanceof BAApplication);
		assertEquals(game, BattleAlert.getInstance());
		assertNull(shadowOf(notifications).getNotification(20140403));
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		List<String> calls = log.calls();
		// On start the game makes exactly one native call, initData, which carries the device
		// facts as a JSON object.
		assertEquals(1, calls.size());
		JSONObject info = initData(calls.get(0));
		assertEquals("1", info.getString("usrbind"));
		assertEquals(Build.MODEL, info.getString("osm"));
		assertEquals(Build.PRODUCT, info.getString("osp"));
		assertEquals(Build.FINGERPRINT, info.getString("osf"));
		// dn, dv, c, l and id hold what DeviceHelper's getDeviceName, getDeviceVersion,
		// getCountry, getLanguage and getDeviceId give. vn and vc hold the version name and code,
		// both as text.
		assertEquals(Build.DEVICE, info.getString("dn"));
		assertEquals(Build.VERSION.RELEASE, info.getString("dv"));
		assertEquals(Locale.getDefault().getCountry(), info.getString("c"));
		assertEquals(Locale.getDefault().getLanguage(), info.getString("l"));
		assertEquals("device-42", info.getString("id"));
		assertEquals("1.0", info.getString("vn"));
		assertEquals("1", info.getString("vc"));
		assertEquals("mzw", info.getString("ch"));
		assertEquals("http://127.0.0.1:8080/", info.getString("url"));
		assertEquals("Battle Alert", info.getString("name"));

		// Ten seconds after the application started, Parse is set up and the game gets its push id.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		BattleAlert second = launch().get();
		assertTrue(game.isFinishing());
		// The finished instance is destroyed after the new one started and leaves it in place.
		first.pause().stop().destroy();
		assertEquals(second, BattleAlert.getInstance());
		// Call 0 was the first start's initData, so the second start's call is at index 1.
		assertFalse(initData(log.calls().get(1)).getString("push").isEmpty());
	}

	private static JSONObject initData(String call) throws Exception {
		assertTrue(call, call.startsWith("initData({") && call.endsWith("})"));
		// Drops "initData(" and the final ")", so the rest, from "{" to "}", parses as the object.
		// For example, initData({"c":"US"}) gives {"c":"US"}.
		return new JSONObject(call.substring("initData(".length(), call.length() - 1));
	}

	@Test
	public void nativeCallsAnswerFromTheApp() {
		// Made before launch, so calls() starts with the launch's initData, and the two replies
		// below are calls 1 and 2.
		NativeLog log = new NativeLog();
		launch();
		assertEquals("mzw", BattleAlert.getChannel());
		assertNull(DeviceHelper.getMetaData("NO_SUCH_KEY"));
		assertEquals("Battle Alert", BattleAlert.getAppName());
		assertEquals(R.drawable.icon, BattleAlert.getAppIcon());
		// Code 444444, with or without an object, is expected to log initData(TESTDATA) each time
		// it is sent.
		BattleAlert.sendMessage(444444);
		BattleAlert.sendMessage(444444, null);
		assertEquals(Arrays.asList("initData(TESTDATA)", "initData(TESTDATA)"), log.calls().subList(1, 3));
		BattleAlert.log("from native");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(BattleAlert.TAG);
		assertEquals("from native", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void startKillsOnlyOtherAppsBackgroundProcesses() {
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow keeps the last package killed: this app's own process comes last and must be spared.
		shadowOf(activityManager).setProcesses(Arrays.asList(process("com.other.app"), process(app.getPackageName())));
		launch();
		assertEquals("com.other.app", shadowOf(activityManager).getBackgroundPackage());
	}

	private static ActivityManager.RunningAppProcessInfo process(String packageName) {
		// Only processName and pkgList are filled in; pkgList is what killOtherApp reads.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = packageName;
		info.pkgList = new String[] {packageName};
		return info;
	}

	@Test
	public void crashIsLoggedWithItsFramesThenTheAppExits() {
		BattleAlert game = launch().get();
		RuntimeException crash = new RuntimeException("boom");
		crash.setStackTrace(new StackTraceElement[] {new StackTraceElement("a.B", "c", "B.java", 12)});
		// Calls the default handler that the game installed at start, just as an uncaught
		// exception on this thread would.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("debug");
		assertEquals("Handler Uncaught Exception:boom", logs.get(logs.size() - 2).msg);
		// The message goes on one log line. The frames follow on the next, after "Exception:", one
		// per line as file:line indented by four spaces.
		assertEquals("Exception:\n    B.java:12", logs.get(logs.size() - 1).msg);
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void shakeVibratesAndTiltDoesNot() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before launch, so the game registers its listener on this sensor.
		shadowOf(sensors).addSensor(accelerometer);
		launch();
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

		// The magnitude is sqrt(9 + 81 + 4), about 9.7, which is below the shake level of 2 g,
		// about 19.6.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3f, 9f, 2f}).build());
		assertFalse(vibrator.isVibrating());
		// The magnitude is sqrt(324 + 81 + 36) = 21, which is above 19.6, so the vibrator starts.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {18f, 9f, 6f}).build());
		assertTrue(vibrator.isVibrating());
	}
}
