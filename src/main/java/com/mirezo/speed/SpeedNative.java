package com.mirezo.speed;

import com.mirezo.internal.ToolkitLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Java side of the toolkit's native time-hook library. Every native call is made only once the
 * library is loaded; before that a call does nothing and applySpeed answers 0.
 */
public final class SpeedNative {
    public static SpeedNative instance;

    public boolean available = false;
    public String libPath;
    public boolean debugLog;
    /**
     * One background thread for the queued calls and the legacy Lua task.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SpeedNative");
        t.setDaemon(true);
        return t;
    });

    public static synchronized SpeedNative getInstance() {
        if (instance == null) {
            instance = new SpeedNative();
        }
        return instance;
    }

    /**
     * Loads the library once. The debug flag set before loading is handed on right after.
     */
    public synchronized boolean loadLibrary() {
        if (available) return true;
        try {
            System.loadLibrary("speednative");
            available = true;
            nativeSetDebug(debugLog);
        } catch (Throwable t) {
            ToolkitLog.logWarnWithError("SpeedNative", "loadLibrary speednative failed", t);
        }
        return available;
    }

    public void setLibPath(String path) {
        libPath = path;
    }

    public boolean installHook(int hookType) {
        return available && nativeInstallHook(hookType, libPath);
    }

    public void setSpeed(float speed) {
        if (available) nativeSetSpeed(speed);
    }

    public void setSpeedEnabled(boolean enabled) {
        if (available) nativeSetEnabled(enabled);
    }

    public void queueTimeSpeed(float speed) {
        executor.execute(() -> setSpeed(speed));
    }

    public void queueTimeEnabled(boolean enabled) {
        executor.execute(() -> setSpeedEnabled(enabled));
    }

    /**
     * flags: 1 native scheduler, 2 generic Lua scheduler, 4 battle patch, 8 frame-dt experimental.
     * Answers the status bits named by statusToString.
     */
    public int applySpeed(float value, boolean enabled, int flags) {
        return available ? nativeApplySpeed(value, enabled, flags) : 0;
    }

    public static String statusToString(int status) {
        StringBuilder sb = new StringBuilder(Integer.toString(status)).append('[');
        String[] names = {"native_ok", "patch_target_missing", "generic_lua_ok", "patch_ok", "verbose"};
        for (int i = 0; i < names.length; i++) {
            if ((status & (2 << i)) != 0) sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(names[i]);
        }
        return sb.append(']').toString();
    }

    public void setDebugLogEnabled(boolean enabled) {
        debugLog = enabled;
        if (available) nativeSetDebug(enabled);
    }

    private static native boolean nativeInstallHook(int hookType, String libPath);
    private static native void nativeSetSpeed(float speed);
    private static native void nativeSetEnabled(boolean enabled);
    private static native int nativeApplySpeed(float value, boolean enabled, int flags);
    private static native void nativeSetDebug(boolean enabled);
}
