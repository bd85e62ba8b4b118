/*
 * Runs one native Lua time-scale call with a fixed speed and times it on the uptime clock. A
 * thrown error counts as a false result, and the call is always logged with its result and
 * duration. A false result or a call over 800 ms is also logged as a warning.
 */
package com.mirezo.internal;

import android.os.SystemClock;

import com.ssy185.sdk.gamehelper.Jni;

public final class LuaTimeScaleTask implements Runnable {
    public final float speed;

    public LuaTimeScaleTask(float speed) {
        this.speed = speed;
    }

    @Override
    public void run() {
        final long startMs = SystemClock.uptimeMillis();
        boolean result = false;
        try {
            result = Jni.luaCcSetTimeScale(speed);
        } catch (Throwable t) {
            ToolkitLog.logWarnWithError("SpeedNative", "legacy luaCcSetTimeScale failed speed=" + speed, t);
        }
        final long costMs = SystemClock.uptimeMillis() - startMs;
        ToolkitLog.logInfo("SpeedNative", "legacy luaCcSetTimeScale async speed=" + speed
                + ", result=" + result
                + ", costMs=" + costMs);
        if (!result || costMs > 800) {
            ToolkitLog.logWarn("SpeedNative", "legacy luaCcSetTimeScale unsuitable result=" + result
                    + ", costMs=" + costMs);
        }
    }
}
