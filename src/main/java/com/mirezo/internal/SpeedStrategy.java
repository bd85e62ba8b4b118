/*
 * Chooses which speed mechanisms to request from SpeedNative and counts failures of each across
 * calls. applyStrategy builds a flag mask from the configured mode. In the automatic mode it uses
 * the counters to move from the native scheduler to the generic Lua scheduler and then to the
 * legacy time hook, and it adds the battle-patch bit while enabled. It decodes SpeedNative's
 * status bits back into the counters. A mask of 0 skips the native call and queues a
 * LuaTimeScaleTask once. applyStrategy is synchronized on the instance, and LuaSpeedHook.setSpeed
 * resets the same fields under that lock when speed is turned off, so the counters and the
 * once-only flag last until speed is disabled.
 */
package com.mirezo.internal;

import com.mirezo.speed.SpeedNative;

/**
 * SpeedStrategy - tracks speed-hook state and falls back through a chain of
 * game-speed strategies when each fails: native scheduler -> Lua scheduler ->
 * time-based hook. Also decides whether to run battle patches.
 */
public final class SpeedStrategy {

    /**
     * Created lazily by callers on whichever thread reaches it first, under the class lock. The
     * counters change only under the instance's lock.
     */
    public static SpeedStrategy instance;

    /**
     * Consecutive native scheduler failures; a native success clears both this and
     * genericLuaFails, and reaching 2 makes the automatic mode stop requesting bit 1.
     */
    public int nativeFails = 0;
    public int genericLuaFails = 0;
    public int battlePatchFails = 0;
    /**
     * Counts calls that skipped the battle patch once battlePatchFails has reached 5.
     */
    public int skipCounter = 0;
    /**
     * Set when the LuaTimeScaleTask is queued, so at most one is queued until setSpeed with enable
     * false clears it.
     */
    public boolean fallbackScheduled = false;
    public String strategyName = "AUTO";

    // Apply speed via the best available strategy
    public final synchronized boolean applyStrategy(float value, boolean enabled) {
        SpeedNative nativeBridge = SpeedNative.getInstance();
        int flags = 0;
        String mode = SpeedPanelConfig.DEFAULT.mode;
        // A null mode becomes empty, so it falls through to the automatic branch; matching ignores
        // case and surrounding whitespace.
        String modeNorm = mode == null ? "" : mode.trim();

        if ("native_scheduler_only".equalsIgnoreCase(modeNorm)) {
            flags = 1;
            strategyName = "NATIVE_SCHEDULER_ONLY";
        } else if ("legacy_only".equalsIgnoreCase(modeNorm)) {
            flags = 0;
            strategyName = "LEGACY_TIME_HOOK";
        } else if ("lua_battle_patch".equalsIgnoreCase(modeNorm)) {
            flags = 4;
            strategyName = "TARGET_LUA_BATTLE_PATCH";
        } else if ("frame_dt_experimental".equalsIgnoreCase(modeNorm)) {
            flags = 8;
            strategyName = "FRAME_DT_HOOK_EXPERIMENTAL";
        } else {
            // Trace: nativeFails 0 requests bit 1; after two failed native calls it is 2, so bit 2
            // is requested; after two Lua failures the mask becomes 0. Bit 1 is no longer
            // requested, so nativeFails stays at 2 until it is reset.
            if (nativeFails < 2) {
                flags = 1;
                strategyName = "NATIVE_SCHEDULER";
            } else if (genericLuaFails < 2) {
                flags = 2;
                strategyName = "GENERIC_LUA_SCHEDULER";
            } else {
                flags = 0;
                strategyName = "LEGACY_TIME_HOOK";
            }
            if (enabled) {
                // After repeated battle-patch failures, only retry every 10th call
                boolean allowPatch = true;
                // Example: with 5 failures, calls 1 to 9 raise skipCounter and omit the patch; on
                // call 10 it resets to 0 and bit 4 is requested.
                if (battlePatchFails >= 5) {
                    skipCounter++;
                    if (skipCounter < 10) {
                        allowPatch = false;
                    } else {
                        skipCounter = 0;
                    }
                }
                if (allowPatch) {
                    flags |= 4;
                }
            }
        }

        // Reached from legacy_only, or from the exhausted automatic chain when the patch bit was
        // not added; it returns false without calling SpeedNative.applySpeed.
        if (flags == 0) {
            strategyName = "LEGACY_TIME_HOOK";
            ToolkitLog.logInfo("CocosStrategy",
                    "fallback to LEGACY_TIME_HOOK, reason=lua_and_scheduler_failed");
            if (enabled && !fallbackScheduled) {
                fallbackScheduled = true;
                ToolkitLog.logInfo("CocosStrategy",
                        "try LEGACY_COCOS_LUA_CC async, reason=strategy_chain_exhausted");
                // fallbackScheduled is set even when the native bridge is unavailable, so the task
                // is not tried on later calls either.
                if (nativeBridge.available) {
                    nativeBridge.executor.execute(new LuaTimeScaleTask(value));
                }
            }
            return false;
        }

        // Status bits read below: 2 native ok, 8 generic Lua ok, 16 patch ok, 4 patch target
        // missing, 32 verbose logging.
        int status = nativeBridge.applySpeed(value, enabled, flags);
        boolean nativeOk = (status & 2) != 0;
        boolean genLuaOk = (status & 8) != 0;
        boolean patchOk = (status & 16) != 0;
        boolean verbose = (status & 32) != 0;
        boolean patchMissing = (status & 4) != 0;

        // A counter changes only when its bit was requested in this call.
        if ((flags & 1) != 0) {
            if (nativeOk) {
                nativeFails = 0;
                genericLuaFails = 0;
            } else {
                nativeFails++;
                if (nativeFails >= 2) {
                    ToolkitLog.logWarn("CocosStrategy",
                            "fallback to GENERIC_LUA_SCHEDULER, reason=native_scheduler_failed");
                }
            }
        }
        if ((flags & 2) != 0) {
            if (genLuaOk) {
                genericLuaFails = 0;
            } else {
                genericLuaFails++;
                if (genericLuaFails >= 2) {
                    ToolkitLog.logWarn("CocosStrategy",
                            "fallback to LEGACY_TIME_HOOK, reason=lua_engine_missing_or_execute_failed");
                }
            }
        }
        if ((flags & 4) != 0) {
            if (patchOk) {
                battlePatchFails = 0;
            } else {
                battlePatchFails++;
                String reason = patchMissing
                        ? "module_or_field_not_found" : "lua_engine_missing";
                if (verbose || battlePatchFails >= 5) {
                    ToolkitLog.logInfo("CocosStrategy",
                            "battle patch unavailable, reason=" + reason
                            + ", fails=" + battlePatchFails);
                }
            }
        }

        boolean ok = nativeOk || genLuaOk || patchOk;
        ToolkitLog.logInfo("CocosStrategy", "cocos strategy="
                + strategyName + ", ok=" + ok
                + ", status=" + SpeedNative.statusToString(status) + ", nativeFails="
                + nativeFails + ", genericLuaFails=" + genericLuaFails
                + ", battlePatchFails=" + battlePatchFails);
        return ok;
    }
}
