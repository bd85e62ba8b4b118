package com.mirezo.games;

import com.mirezo.example.GameActivity;

/** A Cocos2d-x Lua game: the engine's activity runs tasks on its GL thread. */
public class Cocos2dxGameActivity extends GameActivity {
    public int glRuns;

    public void runOnGLThread(Runnable task) {
        glRuns++;
        task.run();
    }
}
