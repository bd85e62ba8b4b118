package com.mirezo.internal;

/**
 * SpeedApplyTask - GL-thread runnable that applies game speed via SpeedStrategy.
 */
public final class SpeedApplyTask implements Runnable {

    /**
     * Captured when queued, so a later setSpeed does not change a task already posted to the GL
     * thread.
     */
    public final float speed;
    public final boolean enabled;

    public SpeedApplyTask(float speed, boolean enabled) {
        this.speed = speed;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Created lazily on whichever thread runs the task, under the class lock that
        // LuaSpeedHook.setSpeed also takes.
        SpeedStrategy strategy;
        synchronized (SpeedStrategy.class) {
            if (SpeedStrategy.instance == null) {
                SpeedStrategy.instance = new SpeedStrategy();
            }
            strategy = SpeedStrategy.instance;
        }
        boolean applied = strategy.applyStrategy(speed, enabled);
        ToolkitLog.logInfo("Cocos2dxLuaHook",
                "apply speed=" + speed + ", enabled=" + enabled + ", result=" + applied);
    }
}
