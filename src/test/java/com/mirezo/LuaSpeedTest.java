/*
 * Tests the Lua speed path for Cocos2dx games. The first test covers the live toggle: the GL
 * thread run, the one-second repeat and the stop. The other two drive SpeedStrategy.applyStrategy
 * directly to trace its fallback chain, using its failure counters and strategy name, and the
 * forced modes read from the config.
 */
package com.mirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirezo.games.Cocos2dxGameActivity;
import com.mirezo.internal.LuaSpeedHook;
import com.mirezo.internal.SpeedPanel;
import com.mirezo.internal.SpeedPanelConfig;
import com.mirezo.internal.SpeedStrategy;
import com.mirezo.speed.SpeedNative;
import com.ssy185.sdk.gamehelper.Jni;

import android.widget.SeekBar;

import org.junit.Test;

public class LuaSpeedTest extends HostTestBase {
    @Test
    public void cocosLuaSpeedRunsOnTheGlThreadEverySecondUntilStopped() throws Exception {
        // The Lua library makes detection give 1, so the toggle goes through LuaSpeedHook.
        addLib("libcocos2dlua.so");
        Cocos2dxGameActivity game = start(Cocos2dxGameActivity.class);
        toolkit().ball.performClick();
        toolkit().accelButton.performClick();
        SpeedPanel panel = toolkit().speedPanel;
        find(panel, "倍速", SeekBar.class).setProgress(3);
        panel.toggleButton.performClick();
        LuaSpeedHook hook = LuaSpeedHook.instance;
        assertTrue(hook.enabled);
        assertEquals(2f, hook.speed, 0f);
        // Enabling queues one run on the game's GL thread. The native scheduler strategy is chosen
        // and records no failure.
        assertEquals(1, game.glRuns);
        assertEquals("NATIVE_SCHEDULER", SpeedStrategy.instance.strategyName);
        assertEquals(0, SpeedStrategy.instance.nativeFails);
        idle(1000);
        assertEquals(2, game.glRuns);

        // Stopping disables the hook and resets the strategy name to AUTO. The GL runs then stop;
        // none happen in the next three seconds.
        panel.toggleButton.performClick();
        assertFalse(hook.enabled);
        assertEquals("AUTO", SpeedStrategy.instance.strategyName);
        int runs = game.glRuns;
        idle(3000);
        assertEquals(runs, game.glRuns);
    }

    @Test
    public void withoutACocosHookTheChainFallsBackToTheLegacyLuaTimeScale() throws Exception {
        SpeedNative speedNative = SpeedNative.getInstance();
        speedNative.loadLibrary();
        // With libc as the library and hook type 0, no Cocos hook exists, so every step of the
        // chain fails.
        speedNative.setLibPath("/system/lib/libc.so");
        speedNative.installHook(0);
        SpeedStrategy strategy = new SpeedStrategy();
        // Trace: the first two calls fail natively. The third moves to the generic Lua scheduler.
        // After the fourth, the battle patch has failed on every call so far. The fifth moves to
        // the legacy time hook.
        assertFalse(strategy.applyStrategy(3f, true));
        assertFalse(strategy.applyStrategy(3f, true));
        assertEquals(2, strategy.nativeFails);
        assertFalse(strategy.applyStrategy(3f, true));
        assertEquals("GENERIC_LUA_SCHEDULER", strategy.strategyName);
        assertFalse(strategy.applyStrategy(3f, true));
        assertEquals(2, strategy.genericLuaFails);
        assertEquals(4, strategy.battlePatchFails);
        assertFalse(strategy.applyStrategy(3f, true));
        assertEquals("LEGACY_TIME_HOOK", strategy.strategyName);
        assertEquals(5, strategy.battlePatchFails);
        // Five patch failures: only every tenth try patches, so the chain is now exhausted.
        assertFalse(strategy.applyStrategy(3f, true));
        assertTrue(strategy.fallbackScheduled);
        assertEquals(1, strategy.skipCounter);
        // Waits for an empty task on the native executor, so the time-scale call queued by the
        // fallback has run before Jni.timeScale is read.
        speedNative.executor.submit(() -> { }).get();
        assertEquals(3f, Jni.timeScale, 0f);
    }

    @Test
    public void aCocosHookServesTheSchedulerAndTheForcedModes() {
        SpeedNative speedNative = SpeedNative.getInstance();
        speedNative.loadLibrary();
        speedNative.setLibPath("/data/app/lib/libcocos2dlua.so");
        // A Cocos Lua library path lets hook type 1 install, so the scheduler call succeeds.
        assertTrue(speedNative.installHook(1));
        SpeedStrategy strategy = new SpeedStrategy();
        strategy.nativeFails = 1;
        assertTrue(strategy.applyStrategy(2f, true));
        // A success resets an earlier native failure count to 0, while the battle patch tried
        // alongside it still counts one failure.
        assertEquals(0, strategy.nativeFails);
        assertEquals(1, strategy.battlePatchFails);
        // The mode is matched after trimming and ignoring case, so this spaced, mixed-case value
        // still selects the legacy hook.
        SpeedPanelConfig.DEFAULT.mode = " Legacy_Only ";
        assertFalse(strategy.applyStrategy(2f, false));
        assertEquals("LEGACY_TIME_HOOK", strategy.strategyName);
        SpeedPanelConfig.DEFAULT.mode = "lua_battle_patch";
        assertFalse(strategy.applyStrategy(2f, true));
        assertEquals(2, strategy.battlePatchFails);
        // The experimental frame mode fails without touching either the patch or the native
        // failure count.
        SpeedPanelConfig.DEFAULT.mode = "frame_dt_experimental";
        assertFalse(strategy.applyStrategy(2f, true));
        assertEquals(2, strategy.battlePatchFails);
        assertEquals(0, strategy.nativeFails);
    }
}
