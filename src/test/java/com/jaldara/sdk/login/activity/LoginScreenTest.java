/*
 * Checks the store SDK's login screen: typed login and its checks, one-key login, the history of
 * saved users, the password toggle, auto-login of a saved user and screen orientation. Screens are
 * opened either through the game with MzwPurchaseTest.openLoginScreen, or straight from an intent
 * whose "mode" extra picks the screen. Mode 1 is the typed login and mode 2 the error screen. A
 * sign-in shows in the native call log as onMzwStatus(LOGIN, token). Saved users outlast the
 * screen that saved them, so helpers sign in first when a test needs history.
 */
package com.jaldara.sdk.login.activity;

import static com.dalrolio.inapp.MzwPurchaseTest.openLoginScreen;
import static com.dalrolio.inapp.MzwPurchaseTest.typeAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolio.NativeLog;
import com.dalrolio.ram.BattleAlert;
import com.jaldara.libs.accounts.UserData;
import com.jaldara.sdk.login.MzwApiFactory;
import com.zalvavex.alert.mzw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	/**
	 * A sign-in call with a UUID-shaped token of 36 hex digits and dashes.
	 */
	private static final String TOKEN = "onMzwStatus\\(LOGIN, [0-9a-f-]{36}\\)";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Made with the test instance, before any screen opens, so last() may still be an earlier call
	 * such as initData.
	 */
	private final NativeLog log = new NativeLog();

	private LoginActivityTest open(Intent intent) {
		return Robolectric.buildActivity(LoginActivityTest.class, intent).setup().get();
	}

	/** The typed-login screen that "change user" opens. */
	private LoginActivityTest openTyped() {
		return open(new Intent(app, LoginActivityTest.class).putExtra("mode", 1));
	}

	private String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Checking that the dialog is showing first catches a dialog that was already dismissed.
		return ((TextView) dialog.findViewById(R.id.msg1)).getText().toString();
	}

	private void click(LoginActivityTest screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs the work that the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void noNetwork() {
		// With no active network, GeneralUtils.isNetworkEnable reports false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void typedLoginChecksShowTheirMessage() {
		LoginActivityTest screen = openLoginScreen();
		typeAndLogin(screen, "", "secret7");
		assertEquals(app.getString(R.string.mzw_dialog_userinfo_error_username_empty), dialogMessage());
		// btn1 dismisses the message dialog, and the same screen then takes the next try.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		typeAndLogin(screen, "player1", "");
		assertEquals(app.getString(R.string.mzw_dialog_userinfo_error_pwd_empty), dialogMessage());
		// "secret" is refused as incorrect, while "secret7" and "secret77" are accepted elsewhere
		// in these tests.
		typeAndLogin(screen, "player1", "secret");
		assertEquals(app.getString(R.string.mzw_dialog_userinfo_error_pwd_incorrect), dialogMessage());
		noNetwork();
		typeAndLogin(screen, "player1", "secret7");
		assertEquals(app.getString(R.string.mzw_dialog_userinfo_error_network), dialogMessage());
		assertFalse(screen.isFinishing());
		// None of the failed tries made an onMzwStatus call.
		assertFalse(log.last().startsWith("onMzwStatus"));
	}

	@Test
	public void oneKeyLoginFillsARandomUserAndSignsIn() {
		LoginActivityTest screen = openLoginScreen();
		click(screen, R.id.mzw_login_dialog_onkey);
		// One-key login fills in a numeric user name and a seven-digit password, ticks
		// show-password and signs in at once.
		assertTrue(((TextView) screen.findViewById(R.id.mzw_login_username_edit)).getText().toString().matches("\\d+"));
		assertTrue(((TextView) screen.findViewById(R.id.mzw_login_password_edit)).getText().toString().matches("\\d{7}"));
		assertTrue(((CheckBox) screen.findViewById(R.id.mzw_login_show_pwd)).isChecked());
		assertTrue(log.last().matches(TOKEN));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void historyListsSavedUsersAndPickingOneFillsOrSignsIn() {
		// This typed sign-in saves player1 and its password for the history list.
		typeAndLogin(openLoginScreen(), "player1", "secret77");
		LoginActivityTest qq = openTyped();
		// These buttons on the typed screen sign in without typing, and each sign-in adds a user
		// to the history.
		click(qq, R.id.mzw_dialog_login_qq);
		assertTrue(log.last().matches(TOKEN));
		LoginActivityTest weibo = openTyped();
		click(weibo, R.id.mzw_dialog_login_weibo);
		assertTrue(weibo.isFinishing());

		LoginActivityTest screen = openTyped();
		((CheckBox) screen.findViewById(R.id.mzw_login_show_history)).setChecked(true);
		ListView history = screen.findViewById(R.id.mzw_login_history_listview);
		assertEquals(View.VISIBLE, history.getVisibility());
		// getView with no view to reuse builds each row afresh, and the rows are read by position
		// rather than through the list on screen.
		View[] rows = new View[history.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = history.getAdapter().getView(i, null, history);
		}
		// player1 and the two button sign-ins give three rows; the rows with fromId "2" and "1"
		// come before the typed user.
		assertEquals(3, rows.length);
		assertEquals("2", ((UserData) rows[0].getTag(R.id.mzw_login_list_type)).getFromId());
		assertEquals("1", ((UserData) rows[1].getTag(R.id.mzw_login_list_type)).getFromId());
		assertEquals("player1", ((TextView) rows[2].findViewById(R.id.mzw_login_list_username)).getText().toString());

		// Picking a typed user fills in both fields and hides the list, but does not sign in.
		rows[2].performClick();
		assertEquals("player1", ((TextView) screen.findViewById(R.id.mzw_login_username_edit)).getText().toString());
		assertEquals("secret77", ((TextView) screen.findViewById(R.id.mzw_login_password_edit)).getText().toString());
		assertEquals(View.GONE, history.getVisibility());
		assertFalse(screen.isFinishing());

		String before = log.last();
		// Picking the row with fromId "1" signs in straight away with a new token and closes the
		// screen.
		rows[1].performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(log.last().matches(TOKEN) && !log.last().equals(before));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void showPasswordTogglesTheInputType() {
		LoginActivityTest screen = openLoginScreen();
		CheckBox show = screen.findViewById(R.id.mzw_login_show_pwd);
		TextView password = screen.findViewById(R.id.mzw_login_password_edit);
		show.setChecked(true);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		show.setChecked(false);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	private LoginActivityTest openWithSavedUser() {
		// One earlier sign-in makes the next login screen show the saved user and start its
		// auto-login countdown.
		typeAndLogin(openLoginScreen(), "player1", "secret77");
		LoginActivityTest screen = openLoginScreen();
		assertEquals("player1", ((TextView) screen.findViewById(R.id.mzw_sdk_logindialog_username)).getText().toString());
		return screen;
	}

	private void waitForAutoLogin() throws InterruptedException {
		// Real time passes here, not looper time: half a second past the three-second delay. The
		// main looper is then idled so that whatever the delay posted gets run.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedUserSignsInAutomaticallyAfterThreeSeconds() throws Exception {
		LoginActivityTest screen = openWithSavedUser();
		String before = log.last();
		waitForAutoLogin();
		assertTrue(log.last().matches(TOKEN) && !log.last().equals(before));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changeUserCancelsAutoLoginAndOpensTypedLogin() throws Exception {
		LoginActivityTest screen = openWithSavedUser();
		String before = log.last();
		// The operation button opens the typed login in mode 1 and closes this screen.
		click(screen, R.id.mzw_sdk_logindialog_operation);
		Intent typed = shadowOf(screen).getNextStartedActivity();
		assertEquals(1, typed.getIntExtra("mode", 0));
		assertTrue(screen.isFinishing());
		// After the full wait there is still no new call, so the click cancelled the pending
		// auto-login.
		waitForAutoLogin();
		assertEquals(before, log.last());
		assertTrue(open(typed).findViewById(R.id.mzw_login_username_edit).isShown());
	}

	@Test
	public void autoLoginWithoutNetworkOpensTheErrorScreen() throws Exception {
		LoginActivityTest screen = openWithSavedUser();
		// The network is cut after the screen opened, so the countdown finds the device offline
		// when it fires.
		noNetwork();
		waitForAutoLogin();
		Intent error = shadowOf(screen).getNextStartedActivity();
		// Mode 2 opens the screen that shows the network error dialog.
		assertEquals(2, error.getIntExtra("mode", 0));
		assertTrue(screen.isFinishing());
		open(error);
		assertEquals(app.getString(R.string.mzw_dialog_userinfo_error_network), dialogMessage());
	}

	@Test
	public void orientationComesFromTheSdkConfig() {
		LoginActivityTest landscape = openLoginScreen();
		// Without further setup, the SDK config asks for landscape, and the root layout of the
		// content is horizontal to match.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) content(landscape)).getOrientation());

		// Initialising the SDK again with these arguments turns screens opened afterwards to
		// portrait; the callback is ignored.
		MzwApiFactory.getInstance().init(BattleAlert.getInstance(), 0, 0, (code, result) -> { });
		LoginActivityTest portrait = openTyped();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) content(portrait)).getOrientation());
	}

	private static View content(LoginActivityTest screen) {
		// The first child of the content frame is the screen's root layout.
		return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}
}
