/*
 * Sends synthetic touch gestures to game views and can replay a list of gestures on a timer.
 * dispatchMotion is the single delivery path for every gesture. It builds a fresh MotionEvent for
 * each target and tries the reflected injectMethod, then the primary or secondary view, then the
 * secondary view. It sets injecting meanwhile, so recordTouch ignores these events. tap, longPress
 * and swipe post DOWN, MOVE and UP steps on a main-thread handler with a shared downTime. start
 * and tick cycle through actions at intervalSeconds, deferring while real touches have pushed
 * blockUntil into the future. Callers set the target fields and running before calling start.
 */
package com.mirezo.internal;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * TouchDispatcher - touch event dispatch and injection helper.
 *
 * Features:
 *   - Inject synthetic MotionEvents into the target views.
 *   - Built-in actions: click, double-tap, long-press, swipe.
 *   - Repeating gesture loop, held back for a while after real touches.
 */
public final class TouchDispatcher {

    // Callback interface for touch notifications
    public interface TouchListener {
        /**
         * Called with the gesture's first point before any event is dispatched.
         */
        void onTouch(PointF point);
    }

    /**
     * Created lazily by getInstance without locking.
     */
    public static TouchDispatcher instance;

    // Target views
    public View primaryView;
    public View secondaryView;     // used when primaryView is null or did not consume the event
    public View injectTarget;      // view that receives events through injectMethod
    public Method injectMethod;    // injectEvent(MotionEvent)-like method on injectTarget

    /**
     * Read by index in tick; clearing it stops the loop at the next tick.
     */
    public final ArrayList<TouchGesture> actions = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Converted to milliseconds by truncation, so 0.1 gives 100 ms between action starts.
     */
    public double intervalSeconds = 0.1;
    public boolean running = false;
    public boolean paused = false;
    public boolean injecting = false;
    /**
     * Uptime in milliseconds before which tick defers.
     */
    public long blockUntil = 0L;
    public int actionIndex = 0;
    /**
     * Kept so the same reference can be reposted and removed; start replaces it.
     */
    public Runnable tickRunnable;

    public TouchListener listener;

    public static TouchDispatcher getInstance() {
        if (instance == null) {
            instance = new TouchDispatcher();
        }
        return instance;
    }

    // View discovery -- depth-first search for the first UnityPlayer view
    public static View findUnityPlayer(ViewGroup parent) {
        // Depth-first search in child-index order that matches the exact class name, so subclasses
        // are not found.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == null) continue;

            if ("com.unity3d.player.UnityPlayer".equals(
                    child.getClass().getName())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findUnityPlayer((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Looks up injectEvent, then any inject/motion/touch method taking a MotionEvent,
    // walking up the class hierarchy; finally tries public injectEvent methods
    public static Method findInjectMethod(Class<?> clazz) {
        Class<?> cls = clazz;
        while (cls != null) {
            // Within each class, an injectEvent with one parameter of any type wins before the
            // name search, and the class is fully checked before its superclass.
            for (Method m : cls.getDeclaredMethods()) {
                if ("injectEvent".equals(m.getName())
                        && m.getParameterTypes().length == 1) {
                    return m;
                }
            }
            for (Method m : cls.getDeclaredMethods()) {
                String name = m.getName();
                // Matching is case-sensitive, so onTouchEvent and dispatchTouchEvent do not match
                // "touch".
                if ((name.contains("inject") || name.contains("motion")
                        || name.contains("touch"))
                        && m.getParameterTypes().length == 1
                        && MotionEvent.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    return m;
                }
            }
            cls = cls.getSuperclass();
        }
        // getMethods adds public methods inherited from superclasses and interfaces.
        for (Method m : clazz.getMethods()) {
            if ("injectEvent".equals(m.getName()) && m.getParameterTypes().length == 1) {
                return m;
            }
        }
        return null;
    }

    // Coordinate conversion -- screen coords to view-local coords, clamped to the view bounds
    public static float[] toViewCoords(View target, float screenX,
                                       float screenY) {
        if (target == null) {
            return new float[]{screenX, screenY};
        }
        try {
            int[] loc = new int[2];
            // Example: a 500x300 view at (100,200) and the screen point (50,250) give (-50,50),
            // which is clamped to (0,50); x is capped at width-1, which is 499.
            target.getLocationOnScreen(loc);

            float localX = screenX - loc[0];
            float localY = screenY - loc[1];

            if (target.getWidth() > 0) {
                localX = Math.max(0f, Math.min(localX, target.getWidth() - 1f));
            }
            if (target.getHeight() > 0) {
                localY = Math.max(0f, Math.min(localY, target.getHeight() - 1f));
            }

            return new float[]{localX, localY};
        } catch (Throwable t) {
            return new float[]{screenX, screenY};
        }
    }

    // Low-level event dispatch
    public final void dispatchMotion(int action, float screenX, float screenY,
                                     long downTime, long eventTime) {
        if (primaryView == null && secondaryView == null && injectTarget == null) {
            return;
        }

        try {
            // Set for the whole dispatch so recordTouch, called while views handle these events,
            // does not count them as real touches.
            injecting = true;
            boolean injected = false;

            if (injectTarget != null && injectMethod != null) {
                float[] coords = toViewCoords(injectTarget, screenX, screenY);
                MotionEvent ev = MotionEvent.obtain(
                        downTime, eventTime, action, coords[0], coords[1], 0);
                ev.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                try {
                    Object result = injectMethod.invoke(injectTarget, ev);
                    // A non-Boolean result, such as null from a void method, counts as delivered;
                    // an exception leaves injected false, so the views are tried next.
                    if (result instanceof Boolean) {
                        injected = (Boolean) result;
                    } else {
                        injected = true;
                    }
                } catch (Throwable ignored) {
                }
                ev.recycle();
            }

            // The secondary view is used here only when primaryView is null.
            View target = primaryView != null ? primaryView : secondaryView;
            if (!injected && target != null) {
                float[] coords = toViewCoords(target, screenX, screenY);
                MotionEvent ev2 = MotionEvent.obtain(
                        downTime, eventTime, action, coords[0], coords[1], 0);
                ev2.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                injected = target.dispatchTouchEvent(ev2);
                ev2.recycle();
            }

            // Third attempt, only when nothing consumed the event and the secondary view was not
            // already the target.
            if (!injected && secondaryView != null && secondaryView != target) {
                float[] coords = toViewCoords(secondaryView, screenX, screenY);
                MotionEvent ev3 = MotionEvent.obtain(
                        downTime, eventTime, action, coords[0], coords[1], 0);
                ev3.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                secondaryView.dispatchTouchEvent(ev3);
                ev3.recycle();
            }

            injecting = false;
        } catch (Exception ignored) {
            injecting = false;
        }
    }

    // High-level gestures
    public final void tap(PointF p) {
        if (listener != null) listener.onTouch(p);
        long t = SystemClock.uptimeMillis();
        // DOWN now and UP 12 ms later with the same downTime t, so the views see one gesture.
        dispatchMotion(MotionEvent.ACTION_DOWN, p.x, p.y, t, t);
        handler.postDelayed(() -> dispatchMotion(
                MotionEvent.ACTION_UP, p.x, p.y, t, SystemClock.uptimeMillis()), 12);
    }

    public final void longPress(PointF p, float duration) {
        if (listener != null) listener.onTouch(p);
        long t = SystemClock.uptimeMillis();
        dispatchMotion(MotionEvent.ACTION_DOWN, p.x, p.y, t, t);
        handler.postDelayed(() -> dispatchMotion(
                MotionEvent.ACTION_UP, p.x, p.y, t, SystemClock.uptimeMillis()),
                (long) (duration * 1000f));
    }

    public final void swipe(PointF start, PointF end, float duration) {
        if (listener != null) listener.onTouch(start);
        // Example: 0.3 s gives 300 ms and 18 steps, with MOVE events at 300*i/18 ms (16, 33, ...
        // 300) and UP at 316 ms; 0.05 s is raised to 120 ms and gives 7 steps.
        long durationMs = Math.max((long) (1000f * duration), 120L);
        int steps = Math.max(6, (int) (durationMs / 16L));
        long t = SystemClock.uptimeMillis();

        dispatchMotion(MotionEvent.ACTION_DOWN, start.x, start.y, t, t);

        for (int i = 1; i <= steps; i++) {
            float ratio = (float) i / steps;
            float x = start.x + (end.x - start.x) * ratio;
            float y = start.y + (end.y - start.y) * ratio;
            handler.postDelayed(() -> dispatchMotion(
                    MotionEvent.ACTION_MOVE, x, y, t, SystemClock.uptimeMillis()),
                    durationMs * i / steps);
        }

        handler.postDelayed(() -> dispatchMotion(
                MotionEvent.ACTION_UP, end.x, end.y, t, SystemClock.uptimeMillis()),
                durationMs + 16L);
    }

    // Real touches hold back the gesture loop; events injected by this class are ignored
    public final void recordTouch(MotionEvent e) {
        if (e == null || injecting) return;
        int action = e.getActionMasked();
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            // Math.max keeps a longer window: a MOVE at 1000 sets 1450, and an UP at 1100 computes
            // 1320, so 1450 stays.
            blockUntil = Math.max(blockUntil, now + 450L);
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            blockUntil = Math.max(blockUntil, now + 220L);
        }
    }

    // Scheduled gesture loop
    public final void start() {
        // Does not set running itself, so the caller must; the first tick comes one interval
        // later.
        if (!running || paused) return;
        if (actions.isEmpty()) return;
        tickRunnable = this::tick;
        handler.postDelayed(tickRunnable, (long) (intervalSeconds * 1000d));
    }

    private void tick() {
        if (!running || paused) return;
        // An empty list stops the loop and resets the state.
        if (actions.isEmpty()) {
            running = false;
            paused = false;
            actionIndex = 0;
            if (tickRunnable != null) handler.removeCallbacks(tickRunnable);
            return;
        }

        long now = SystemClock.uptimeMillis();
        // Polls every 80 ms without advancing actionIndex.
        if (now < blockUntil) {
            handler.postDelayed(tickRunnable, 80L);
            return;
        }

        // Guards against the list having shrunk since the last tick.
        if (actionIndex >= actions.size()) actionIndex = 0;

        performAction(actions.get(actionIndex));
        // Round robin: with 3 actions the order is 0, 1, 2, 0.
        actionIndex = (actionIndex + 1) % actions.size();

        // tap calls the listener synchronously, so it may have cleared running or set paused; the
        // next tick is posted only if both still allow it.
        if (running && !paused) {
            handler.postDelayed(tickRunnable,
                    (long) (intervalSeconds * 1000d));
        }
    }

    public final void performAction(TouchGesture g) {
        if (g == null) return;
        // Gestures run on their own timers and are not awaited, so a swipe or press longer than
        // the interval overlaps the next action; DOUBLE taps again 100 ms after the first tap.
        switch (g.gestureType) {
            case SINGLE:
                tap(g.startPoint);
                break;
            case DOUBLE:
                tap(g.startPoint);
                handler.postDelayed(() -> tap(g.startPoint), 100L);
                break;
            case LONG_PRESS:
                longPress(g.startPoint, g.duration);
                break;
            case SWIPE:
                swipe(g.startPoint, g.endPoint, g.duration);
                break;
            default:
                break;
        }
    }
}
