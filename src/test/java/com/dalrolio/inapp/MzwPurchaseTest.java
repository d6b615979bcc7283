/*
 * Checks the store SDK's login and payment as the game drives them through MzwPurchase, and reads
 * the results from the native call log. LoginScreenTest also uses openLoginScreen and
 * typeAndLogin. openLoginScreen builds the login activity from the intent that MzwPurchase.login
 * started. typeAndLogin fills the fields, commits and runs what the commit posted.
 */
package com.dalrolio.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dalrolio.NativeLog;
import com.dalrolio.ram.BattleAlert;
import com.dalrolio.ram.BattleAlertTest;
import com.jaldara.sdk.login.MzwApiFactory;
import com.jaldara.sdk.login.activity.LoginActivityTest;
import com.zalvavex.alert.mzw.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MzwPurchaseTest {

	/** Starts the game and opens the SDK's login screen as the game's login command does. */
	public static LoginActivityTest openLoginScreen() {
		BattleAlert game = BattleAlertTest.launch().get();
		MzwPurchase.login();
		// login only records the started intent on the game's shadow; the screen runs only once an
		// activity is built from that intent and set up.
		return Robolectric.buildActivity(LoginActivityTest.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** Types a user and password on the screen and presses login. */
	public static void typeAndLogin(LoginActivityTest screen, String user, String password) {
		((EditText) screen.findViewById(R.id.mzw_login_username_edit)).setText(user);
		((EditText) screen.findViewById(R.id.mzw_login_password_edit)).setText(password);
		screen.findViewById(R.id.mzw_login_dialog_commit).performClick();
		// The result of the commit reaches the game through work posted to the main looper, which
		// is run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void typedLoginHandsTheTokenToTheGame() {
		NativeLog log = new NativeLog();
		LoginActivityTest screen = openLoginScreen();
		typeAndLogin(screen, "player1", "secret7");

		String login = log.last();
		// The token is 36 hex digits and dashes, the shape of a UUID. The call itself is passed as
		// the failure message so a mismatch shows what was logged.
		assertTrue(login, login.matches("onMzwStatus\\(LOGIN, [0-9a-f-]{36}\\)"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backGivesLoginFail() {
		NativeLog log = new NativeLog();
		openLoginScreen().onBackPressed();
		assertEquals("onMzwStatus(LOGIN, FAIL)", log.last());
	}

	@Test
	public void payNamesTheCoinsAndFailsUnlessTheStoreAnswersPaid() {
		BattleAlertTest.launch();
		// Made after launch, so the launch's initData call is not counted among the calls below.
		NativeLog log = new NativeLog();
		MzwPurchase.pay("order1", "12345:tok:21_0_150_1_11", 6);
		List<ShadowLog.LogItem> pays = ShadowLog.getLogsForTag("MzwApiFactory");
		// The 150 in the expected order text is the third underscore-separated field of the
		// product string.
		assertEquals("doPay Order[order1, 绿币150, 6, 12345:tok:21_0_150_1_11]: unpaid", pays.get(pays.size() - 1).msg);
		try {
			// The factory's instance outlives this test, so paid mode is switched off in finally
			// to keep it from reaching other tests.
			MzwApiFactory.getInstance().setPaying(true);
			MzwPurchase.pay("order2", "12345:tok:21_0_60_1_11", 6);
		} finally {
			MzwApiFactory.getInstance().setPaying(false);
		}
		assertEquals(Arrays.asList("onMzwStatus(PAY, FAIL)", "onMzwStatus(PAY, SUCCESS)"), log.calls());
	}
}
