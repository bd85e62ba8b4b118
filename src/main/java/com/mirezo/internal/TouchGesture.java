/*
 * Stores one gesture's type, its start and end points, and its duration in seconds. The typed
 * constructor sets a horizontal 100-unit swipe and lengthens long presses to 0.8.
 */
package com.mirezo.internal;

import android.graphics.PointF;

/**
 * 封装单个手势的状态
 */
public final class TouchGesture {
    public GestureType gestureType = GestureType.SINGLE;
    public final PointF startPoint = new PointF();
    public final PointF endPoint   = new PointF();
    public float duration = 0.3f;

    public TouchGesture() {}

    public TouchGesture(GestureType type, float x, float y) {
        this.gestureType = type;
        startPoint.set(x, y);
        // The end point is always 100 units to the right of the start, whatever the type.
        endPoint.set(x + 100f, y);
        duration = (type == GestureType.LONG_PRESS) ? 0.8f : 0.3f;
    }
}
