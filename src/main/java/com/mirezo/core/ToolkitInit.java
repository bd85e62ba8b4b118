package com.mirezo.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mirezo.internal.FloatingBallController;
import com.mirezo.internal.SpeedEngine;
import com.mirezo.internal.SpeedPanelConfig;

/**
 * The host game calls init once from its Application. Each resumed activity becomes the top
 * activity and, while the config is ready, gets the speed engine and the floating ball.
 */
public final class ToolkitInit {
    public static Activity topActivity;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                topActivity = activity;
                if (SpeedPanelConfig.DEFAULT.isReady()) {
                    SpeedEngine.getInstance().init(activity);
                    FloatingBallController.show(activity);
                }
            }
            @Override public void onActivityDestroyed(Activity activity) { if (topActivity == activity) topActivity = null; }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        });
    }

    public static Activity getTopActivity() {
        return topActivity;
    }
}
