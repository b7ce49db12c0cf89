/*
 * Stand-in for the game's native engine library (libnbajam), which can't be had: it implements
 * Update13Activity's native methods and prints one line per call to stderr.
 */
#include <jni.h>
#include <stdio.h>

static void report(const char *feature, jint enabled)
{
    fprintf(stderr, "nbajam: %s = %d\n", feature, (int) enabled);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_ea_game_nbajam_Update13Activity_nativeSetHardwareFeatureGamepad(JNIEnv *env, jobject self, jint enabled)
{
    report("gamepad", enabled);
}

JNIEXPORT void JNICALL Java_com_ea_game_nbajam_Update13Activity_nativeSetHardwareFeatureTouchscreen(JNIEnv *env, jobject self, jint enabled)
{
    report("touchscreen", enabled);
}

JNIEXPORT void JNICALL Java_com_ea_game_nbajam_Update13Activity_nativeSetHardwareTV(JNIEnv *env, jobject self, jint enabled)
{
    report("tv", enabled);
}

JNIEXPORT void JNICALL Java_com_ea_game_nbajam_Update13Activity_nativeSetHardwareOverscan(JNIEnv *env, jobject self, jint enabled)
{
    report("overscan", enabled);
}
