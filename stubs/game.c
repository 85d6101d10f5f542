/*
 * Stand-in for the native game, library "game": it only implements
 * transactionCallback, logging its four values through android.util.Log
 * (tag "game") so that the game's view of each transaction can be read.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_obretia_hercules7_GameActivity_transactionCallback(JNIEnv *env,
		jclass cls, jint state, jstring id, jstring cur, jint time)
{
	const char *idChars = (*env)->GetStringUTFChars(env, id, NULL);
	const char *curChars = (*env)->GetStringUTFChars(env, cur, NULL);
	char message[512];
	snprintf(message, sizeof message, "transactionCallback(%d, %s, %s, %d)",
			state, idChars, curChars, time);
	(*env)->ReleaseStringUTFChars(env, id, idChars);
	(*env)->ReleaseStringUTFChars(env, cur, curChars);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
			"(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"),
			(*env)->NewStringUTF(env, message));
}
