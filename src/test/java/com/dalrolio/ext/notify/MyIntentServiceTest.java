/*
 * Checks how the notification service reacts to the "msg" extra of its intent. handle calls
 * onHandleIntent directly, so the work runs on the test thread and its effects can be checked
 * straight after. "downloadAPK" clears the notification, cancels the update and quits the game.
 * Any other value, null included, brings the game to the front only when it is not already there.
 */
package com.dalrolio.ext.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalrolio.ext.UpdateHelper;
import com.dalrolio.ram.BattleAlert;
import com.dalrolio.ram.BattleAlertTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final MyIntentService service = Robolectric.buildService(MyIntentService.class).create().get();

	private void handle(String msg) {
		service.onHandleIntent(new Intent(app, MyIntentService.class).putExtra("msg", msg));
	}

	@Test
	public void downloadApkClearsTheNotificationAndExits() {
		BattleAlert game = BattleAlertTest.launch().get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under the id that the service is expected to cancel.
		notifications.notify(20140403, new Notification());
		// The flag is static and can carry over from other tests, so it is reset here to prove
		// that the service sets it.
		UpdateHelper.cancelUpdate = false;

		handle("downloadAPK");

		assertNull(shadowOf(notifications).getNotification(20140403));
		assertTrue(UpdateHelper.cancelUpdate);
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void otherMessageBringsTheGameToTheFrontOnlyFromTheBackground() {
		handle("news");
		// With the shadow's default process list, nothing is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		// An empty process list means the game counts as not in front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		handle(null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BattleAlert.class.getName(), started.getComponent().getClassName());
		// A service has no task of its own to start an activity in, so the intent needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
