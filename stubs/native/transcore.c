/*
 * Stand-in for the SDK's native transcore library (stats and log engine), which cannot be had.
 * It holds only the two entry points that the player reaches without a guard: LiveCloudPlayer's
 * constructor opens the Lua and UDX modules through Stats. Both do nothing. Every other native
 * method of Stats and LogEntry stays missing, so Stats.isSoLoaded() stays false and the guarded
 * stats and log calls do nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_qihoo_livecloud_tools_Stats_coreopenlualib(JNIEnv *env, jclass cls, jstring name) {
}

JNIEXPORT void JNICALL Java_com_qihoo_livecloud_tools_Stats_coreopenudxlib(JNIEnv *env, jclass cls, jstring name) {
}
