/*
 * Stand-in for the game's native library (libcocos2dcpp, C++ on cocos2d-x), which is not to be
 * had here. Each native method the Java side declares reports its name and arguments through
 * android.util.Log under the tag "GameNative", and returns "OK".
 */
#include <jni.h>
#include <stdio.h>

static jstring report(JNIEnv *env, const char *name, jstring a, jstring b)
{
    const char *sa = (*env)->GetStringUTFChars(env, a, NULL);
    const char *sb = (*env)->GetStringUTFChars(env, b, NULL);
    char line[1024];
    snprintf(line, sizeof line, "%s(%s, %s)", name, sa, sb);
    (*env)->ReleaseStringUTFChars(env, a, sa);
    (*env)->ReleaseStringUTFChars(env, b, sb);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "GameNative"), (*env)->NewStringUTF(env, line));
    return (*env)->NewStringUTF(env, "OK");
}

#define NATIVE(cls, name) \
    JNIEXPORT jstring JNICALL Java_##cls##_##name(JNIEnv *env, jclass c, jstring a, jstring b) \
    { return report(env, #name, a, b); }

NATIVE(com_selsaria_GameEmpireUniverse_GameCore_GameEmpireUniverse, loadAnySDKPlugins)
NATIVE(com_selsaria_GameEmpireUniverse_GameCore_GameEmpireUniverse, closePushSDK)
NATIVE(com_selsaria_GameEmpireUniverse_GameCore_GameEmpireUniverse, nativeStartSession)
NATIVE(com_selsaria_GameEmpireUniverse_GameCore_GameEmpireUniverse, nativeStopSession)
NATIVE(com_selsaria_GameEmpireUniverse_GameCore_GameEmpireUniverse, closeGameSDK)
NATIVE(com_selsaria_GameEmpireUniverse_GameCore_GameNotifyCenter, androidNotify)
NATIVE(com_selsaria_hoholive_InputViewActivity, androidNotify)
