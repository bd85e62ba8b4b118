/*
 * Sends tagged messages to Android logcat only while a global debug flag is on, and drops them
 * otherwise. setDebugEnabled also passes the flag to SpeedNative. A failure there is logged and
 * leaves the Java flag set.
 */
package com.mirezo.internal;

import com.mirezo.speed.SpeedNative;

public final class ToolkitLog {
    /**
     * volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    public static volatile boolean debugEnabled;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        android.util.Log.i("ToolkitLog", "debug log enabled=" + debugEnabled);
        try {
            // Caught so that a native failure leaves the Java-side flag in effect.
            SpeedNative.getInstance().setDebugLogEnabled(debugEnabled);
        } catch (Throwable t) {
            android.util.Log.w("ToolkitLog", "sync native debug log failed", t);
        }
    }

    public static void logInfo(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        android.util.Log.i(tag, "[Toolkit] " + message);
    }

    public static void logWarn(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        android.util.Log.w(tag, "[Toolkit] " + message);
    }

    public static void logWarnWithError(String tag, String message, Throwable throwable) {
        if (!debugEnabled) {
            return;
        }
        android.util.Log.w(tag, "[Toolkit] " + message, throwable);
    }
}
