package com.mirezo.internal;

/**
 * JsbTicker - periodic re-apply runnable for JsbSpeedHook.
 *
 * Fires every 2 seconds while the hook is enabled and re-applies the
 * JS speed script.
 */
final class JsbTicker implements Runnable {

    private final JsbSpeedHook hook;

    JsbTicker(JsbSpeedHook hook) {
        this.hook = hook;
    }

    @Override
    public void run() {
        // Ends the chain once disabled. Otherwise it re-applies every 2000 ms.
        if (!hook.enabled) return;
        hook.applySpeed();
        hook.handler.postDelayed(this, 2000L);
    }
}
