/*
 * Stand-in for the app's native library "keys" (System.loadLibrary("keys") in TVP2PPlayerActivity
 * and PlayerRerunActivity). It holds no key: getNativeKey1 returns the stream key configured for
 * this machine, the system property "elbedex.stream.key" (the same setting with which
 * stubs/backend encrypts link_crypt), or null when it is unset.
 */
#include <jni.h>

static jstring configured_key(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "elbedex.stream.key");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, name);
}

JNIEXPORT jstring JNICALL
Java_com_elbedex_tv_leanback_ui_player_tv_TVP2PPlayerActivity_getNativeKey1(JNIEnv *env, jobject self) {
    return configured_key(env);
}

JNIEXPORT jstring JNICALL
Java_com_elbedex_tv_leanback_ui_player_tv_rerun_PlayerRerunActivity_getNativeKey1(JNIEnv *env, jobject self) {
    return configured_key(env);
}
