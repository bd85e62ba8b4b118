package com.mirezo.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mirezo.core.ToolkitInit;

import java.lang.reflect.Method;

/**
 * LuaSpeedHook - applies the game speed for Cocos2d-x games on the GL thread.
 *
 * While enabled, a periodic tick re-applies the speed every second.
 */
public final class LuaSpeedHook {

    public static LuaSpeedHook instance;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final SpeedTicker ticker = new SpeedTicker(this);

    public float speed = 1.0f;
    public boolean enabled = false;

    // Apply speed on the GL thread via runOnGLThread, else on the current thread
    public final void applySpeed() {
        // Read enabled once so the task gets a consistent pair; when disabled, 1.0 is applied.
        boolean enabledLocal = enabled;
        float appliedSpeed = enabledLocal ? speed : 1.0f;

        Activity activity = ToolkitInit.getTopActivity();
        Runnable applyTask = new SpeedApplyTask(appliedSpeed, enabledLocal);

        boolean dispatched = false;
        if (activity != null) {
            try {
                // getMethod finds only public methods, including inherited ones.
                Method method = activity.getClass().getMethod(
                        "runOnGLThread", Runnable.class);
                method.invoke(activity, applyTask);
                dispatched = true;
            } catch (Throwable t) {
                try {
                    // Retries by name on Cocos2dxActivity; invoke fails if the top activity is not
                    // an instance of it, and the failure is logged.
                    Class<?> cocosActivity =
                            Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
                    Method method2 = cocosActivity.getMethod(
                            "runOnGLThread", Runnable.class);
                    method2.invoke(activity, applyTask);
                    dispatched = true;
                } catch (Throwable t2) {
                    ToolkitLog.logWarnWithError("Cocos2dxLuaHook",
                            "runOnGLThread failed", t2);
                }
            }
        }

        // With no activity or both lookups failed, the speed is applied synchronously on the
        // calling thread.
        if (!dispatched) {
            ToolkitLog.logWarn("Cocos2dxLuaHook",
                    "runOnGLThread unavailable, apply on current thread");
            applyTask.run();
        }
    }

    public final void setSpeed(float value, boolean enable) {
        // NaN, infinite, zero and negative values all become 1.0.
        if (Float.isNaN(value) || Float.isInfinite(value) || value <= 0f) {
            value = 1.0f;
        }
        this.speed = value;
        this.enabled = enable;

        // Removed before re-applying so only one ticker chain is pending.
        handler.removeCallbacks(ticker);
        applySpeed();

        // Turning speed off clears the failure counters, so the next enable starts again from the
        // native scheduler.
        if (!enable) {
            // Reset the strategy state when speed is turned off. An apply task may be running the
            // strategy on the GL thread, so it is created and reset under locks.
            SpeedStrategy strategy;
            synchronized (SpeedStrategy.class) {
                if (SpeedStrategy.instance == null) {
                    SpeedStrategy.instance = new SpeedStrategy();
                }
                strategy = SpeedStrategy.instance;
            }
            synchronized (strategy) {
                strategy.nativeFails = 0;
                strategy.genericLuaFails = 0;
                strategy.battlePatchFails = 0;
                strategy.skipCounter = 0;
                strategy.fallbackScheduled = false;
                strategy.strategyName = "AUTO";
            }
        }

        // The first re-apply comes after 1 s; the ticker then reposts itself.
        if (enabled) {
            handler.postDelayed(ticker, 1000L);
        }
    }
}
