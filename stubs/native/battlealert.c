/*
 * Stand-in for the game's native library "battlealert" (the Cocos2d-x game itself is not rebuilt).
 * Each native method that the Java side calls prints one line with its name and arguments to
 * stdout, and appends the same line to the file named by BATTLEALERT_LOG when that is set.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void report(JNIEnv *env, const char *name, jstring a, jstring b, int two)
{
	const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
	const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
	const char *path = getenv("BATTLEALERT_LOG");
	FILE *outs[2] = { stdout, path && *path ? fopen(path, "a") : NULL };
	for (int i = 0; i < 2; i++) {
		if (!outs[i]) continue;
		fprintf(outs[i], "battlealert: %s(%s", name, sa ? sa : "null");
		if (two) fprintf(outs[i], ", %s", sb ? sb : "null");
		fprintf(outs[i], ")\n");
		fflush(outs[i]);
	}
	if (outs[1]) fclose(outs[1]);
	if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
	if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
}

JNIEXPORT void JNICALL Java_com_dalrolio_ram_BattleAlert_initData(JNIEnv *env, jobject self, jstring info)
{
	report(env, "initData", info, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_dalrolio_ext_WebDialog_onWebCallback(JNIEnv *env, jobject self, jstring tag, jstring msg)
{
	report(env, "onWebCallback", tag, msg, 1);
}

JNIEXPORT void JNICALL Java_com_dalrolio_inapp_MzwPurchase_onMzwStatus(JNIEnv *env, jclass cls, jstring tag, jstring msg)
{
	report(env, "onMzwStatus", tag, msg, 1);
}
