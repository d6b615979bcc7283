/*
 * A single process-wide flag; MyIntentServiceTest checks that the service turns it on.
 */
package com.dalrolio.ext;

/**
 * Game update state. BattleAlert and MyIntentService set cancelUpdate; nothing here starts an update.
 */
public class UpdateHelper {

	public static boolean cancelUpdate = false;
}
