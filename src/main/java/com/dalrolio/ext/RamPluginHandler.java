/*
 * Each Message carries a command code in what and its arguments in obj. Only MSG_WEBDIALOG is
 * acted on, and it opens a WebDialog over the running game.
 */
package com.dalrolio.ext;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrolio.ram.BattleAlert;

/**
 * Takes the game's commands (BattleAlert.sendMessage) on the main thread and runs the Java plug-in
 * that a command names. Messages 1 (30 s after start) and 999999 (each resume) start none.
 */
public class RamPluginHandler extends Handler {

	/** Shows a page in a WebDialog; obj is String[]{url, flag}. */
	public static final int MSG_WEBDIALOG = 100;

	public RamPluginHandler() {
		// Binding to the main looper lets senders on any thread have dialogs built on the UI
		// thread.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_WEBDIALOG:
				String[] args = (String[]) msg.obj;
				new WebDialog(BattleAlert.getInstance(), args[0], args[1]).show();
				break;
		}
		// Codes without a case fall through to this alone.
		super.handleMessage(msg);
	}
}
