package com.ssy185.sdk.gamehelper;

/**
 * Stand-in for the game-helper SDK's bridge into the game's Lua cc.Director time scale. It keeps
 * the scale it is given and answers true for a finite positive one.
 */
public final class Jni {
    public static float timeScale = 1.0f;

    public static boolean luaCcSetTimeScale(float scale) {
        if (Float.isNaN(scale) || Float.isInfinite(scale) || scale <= 0f) return false;
        timeScale = scale;
        return true;
    }
}
