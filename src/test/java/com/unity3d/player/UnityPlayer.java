package com.unity3d.player;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** The smallest Unity player view: it records the events injected into it. */
public class UnityPlayer extends FrameLayout {
    public final List<String> injected = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public boolean injectEvent(MotionEvent e) {
        injected.add(MotionEvent.actionToString(e.getActionMasked()) + " " + Math.round(e.getX()) + "," + Math.round(e.getY()));
        return true;
    }
}
