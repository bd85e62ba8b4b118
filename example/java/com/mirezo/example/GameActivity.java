package com.mirezo.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the game: one full-screen view that logs the touches it receives.
 */
public class GameActivity extends Activity {
    /** Each touch as "ACTION_DOWN x,y" in the game view's coordinates. */
    public final List<String> touches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        View game = new View(this) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                String touch = MotionEvent.actionToString(e.getActionMasked()) + " " + Math.round(e.getX()) + "," + Math.round(e.getY());
                touches.add(touch);
                Log.i("Game", "touch " + touch);
                return true;
            }
        };
        game.setBackgroundColor(0xFF2E4A62);
        setContentView(game);
    }
}
