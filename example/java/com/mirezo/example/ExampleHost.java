package com.mirezo.example;

import android.app.Application;

import com.mirezo.core.ToolkitInit;
import com.mirezo.internal.SpeedPanelConfig;
import com.mirezo.internal.ToolkitLog;

/**
 * The host game's part: it turns both tools on, turns the debug log on and starts the toolkit.
 */
public class ExampleHost extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SpeedPanelConfig config = SpeedPanelConfig.DEFAULT;
        config.enabled = true;
        config.ready = true;
        config.showOverlay = true;
        config.showBadge = true;
        ToolkitLog.setDebugEnabled(true);
        ToolkitInit.init(this);
    }
}
