/*
 * Stand-in for the toolkit's native time-hook library (libspeednative.so). The real library
 * hooks the game's clock inside its process; this one only keeps what it is told, prints each
 * call on standard error, and answers from that state.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int hook_type = -1;
static char lib_path[4096];
static float speed = 1.0f;
static int enabled = 0;
static int debug = 0;

JNIEXPORT jboolean JNICALL Java_com_mirezo_speed_SpeedNative_nativeInstallHook(JNIEnv *env, jclass cls, jint type, jstring path) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    int ok = type >= 0 && type <= 9 && ((type >= 5 && type <= 7) || type == 9 || (p && *p));
    fprintf(stderr, "[speednative] installHook type=%d libPath=%s -> %s\n", type, p ? p : "(none)", ok ? "ok" : "refused");
    if (ok) {
        hook_type = type;
        snprintf(lib_path, sizeof lib_path, "%s", p ? p : "");
    }
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_mirezo_speed_SpeedNative_nativeSetSpeed(JNIEnv *env, jclass cls, jfloat value) {
    speed = value;
    fprintf(stderr, "[speednative] setSpeed %.2f (hook type %d, lib %s)\n", speed, hook_type, lib_path);
}

JNIEXPORT void JNICALL Java_com_mirezo_speed_SpeedNative_nativeSetEnabled(JNIEnv *env, jclass cls, jboolean on) {
    enabled = on;
    fprintf(stderr, "[speednative] setEnabled %d (speed %.2f)\n", enabled, speed);
}

JNIEXPORT jint JNICALL Java_com_mirezo_speed_SpeedNative_nativeApplySpeed(JNIEnv *env, jclass cls, jfloat value, jboolean on, jint flags) {
    int status = 0;
    speed = value;
    enabled = on;
    if ((flags & 1) && hook_type == 1) status |= 2;
    if ((flags & 2) && hook_type == 1) status |= 8;
    if (flags & 4) status |= 4;
    if (debug) status |= 32;
    fprintf(stderr, "[speednative] applySpeed %.2f enabled=%d flags=%d -> status %d\n", speed, enabled, flags, status);
    return status;
}

JNIEXPORT void JNICALL Java_com_mirezo_speed_SpeedNative_nativeSetDebug(JNIEnv *env, jclass cls, jboolean on) {
    debug = on;
    fprintf(stderr, "[speednative] debug %d\n", debug);
}
