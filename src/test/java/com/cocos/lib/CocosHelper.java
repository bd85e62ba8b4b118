package com.cocos.lib;

/** The smallest Cocos Creator helper: the game thread is the caller's. */
public class CocosHelper {
    public static int gameThreadRuns;

    public static void runOnGameThread(Runnable task) {
        gameThreadRuns++;
        task.run();
    }
}
