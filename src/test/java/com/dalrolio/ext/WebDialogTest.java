/*
 * Checks the web dialog that the game opens for RamPluginHandler.MSG_WEBDIALOG by calling its
 * WebViewClient callbacks by hand. Setup launches the game and sends the page and its flag. It
 * then idles the main looper so the handler builds and shows the dialog, and takes the WebView and
 * its client out of that dialog. Each test plays one page event through the client and checks the
 * dialog, its progress dialog or the native call log.
 */
package com.dalrolio.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrolio.NativeLog;
import com.dalrolio.ram.BattleAlert;
import com.dalrolio.ram.BattleAlertTest;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {

	private static final String PAGE = "https://example.test/invite";
	private static final String FACEBOOK = "https://www.facebook.com/connect/login_success.html#access_token=";

	private Dialog dialog;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void openPageFromTheGame() {
		BattleAlertTest.launch();
		BattleAlert.sendMessage(RamPluginHandler.MSG_WEBDIALOG, new String[] {PAGE, "fb"});
		// sendMessage only queues the command; the dialog exists only after the main looper has
		// run it.
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		// The WebView is expected as the first child of the dialog's content frame.
		webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		client = shadowOf(webView).getWebViewClient();
	}

	private ProgressDialog startLoading() {
		client.onPageStarted(webView, PAGE, null);
		// Starting a page opens a progress dialog, which becomes the latest dialog.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void pageShowsInDialogAndElexRedirectClosesIt() {
		assertTrue(dialog.isShowing());
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, webView.getVisibility());
		ProgressDialog spinner = startLoading();
		assertTrue(spinner.isShowing());
		client.onPageFinished(webView, PAGE);
		assertFalse(spinner.isShowing());
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertTrue(dialog.isShowing());

		// Returning true means the client takes the URL itself instead of loading it.
		assertTrue(client.shouldOverrideUrlLoading(webView, "elex://close"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void facebookTokenGoesToTheGameWithTheFlag() {
		NativeLog log = new NativeLog();
		// The expected calls show that the token is cut at "&": "ABC&expires_in=3600" gives ABC,
		// while XYZ, with nothing after it, is passed whole. Each token goes with the "fb" flag
		// from setup.
		client.onPageFinished(webView, FACEBOOK + "ABC&expires_in=3600");
		assertFalse(dialog.isShowing());
		client.onPageFinished(webView, FACEBOOK + "XYZ");
		assertEquals(Arrays.asList("onWebCallback(ABC, fb)", "onWebCallback(XYZ, fb)"), log.calls());
	}

	@Test
	public void loadErrorShowsItsTextThenCloses() {
		ProgressDialog spinner = startLoading();
		// The error description replaces the progress message. The dialog stays open for one
		// second of looper time and then closes.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(spinner).getMessage().toString());
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loadErrorWithoutSpinnerClosesAtOnce() {
		// No page was started, so there is no progress dialog to show the error, and the dialog
		// closes at once.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sslErrorCancelsTheRequest() {
		boolean[] canceled = {false};
		// Only cancel is overridden, to record the call. The SslError passed is null, so the
		// client must not need it to decide.
		client.onReceivedSslError(webView, new SslErrorHandler() {
			@Override
			public void cancel() {
				canceled[0] = true;
			}
		}, null);
		assertTrue(canceled[0]);
	}
}
