package com.mirezo.internal;

/**
 * SpeedTicker - periodic re-apply runnable for LuaSpeedHook.
 *
 * Fires every second while the hook is enabled and re-applies the
 * current speed.
 */
final class SpeedTicker implements Runnable {

    private final LuaSpeedHook hook;

    SpeedTicker(LuaSpeedHook hook) {
        this.hook = hook;
    }

    @Override
    public void run() {
        // Stops the chain once disabled, even without removeCallbacks. Otherwise it re-applies
        // every 1000 ms.
        if (!hook.enabled) return;
        hook.applySpeed();
        hook.handler.postDelayed(this, 1000L);
    }
}
