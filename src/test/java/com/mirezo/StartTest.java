/*
 * Tests how the toolkit follows the top activity. It covers moving the ball to each new activity,
 * the config flags that suppress the ball and the engine, forgetting a destroyed top activity, and
 * the debug log switch, which also reaches the native side.
 */
package com.mirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mirezo.core.ToolkitInit;
import com.mirezo.example.GameActivity;
import com.mirezo.internal.FloatingBallController;
import com.mirezo.internal.SpeedEngine;
import com.mirezo.internal.SpeedPanelConfig;
import com.mirezo.internal.ToolkitLog;
import com.mirezo.speed.SpeedNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends HostTestBase {
    @Test
    public void eachTopActivityGetsTheBallAndTheOldOneIsLeft() {
        GameActivity game = start(GameActivity.class);
        FloatingBallController first = toolkit();
        assertSame(game, ToolkitInit.getTopActivity());
        assertSame(game, first.activity);
        assertTrue(first.ballAttached);
        assertNotNull(first.ball.getParent());
        assertNotNull(SpeedEngine.instance);

        // A second start gives the new activity the ball. The first controller's ball is detached
        // and its activity reference cleared.
        GameActivity next = start(GameActivity.class);
        assertSame(next, ToolkitInit.getTopActivity());
        assertSame(next, toolkit().activity);
        assertNotNull(toolkit().ball.getParent());
        assertNull(first.ball.getParent());
        assertNull(first.activity);
    }

    @Test
    public void defaultConfigShowsNothingAndADestroyedTopIsForgotten() {
        SpeedPanelConfig config = SpeedPanelConfig.DEFAULT;
        // With every flag off, the activity is still tracked as the top one, but no controller or
        // engine is created.
        config.enabled = config.ready = config.showOverlay = config.showBadge = false;
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        assertSame(game.get(), ToolkitInit.getTopActivity());
        assertNull(toolkit());
        assertNull(SpeedEngine.instance);
        // Destroying the top activity clears the tracked top.
        game.pause().stop().destroy();
        assertNull(ToolkitInit.getTopActivity());
    }

    @Test
    public void debugLogShowsOnlyWhenOnAndTheNativeSideIsTold() {
        SpeedNative speedNative = SpeedNative.getInstance();
        assertTrue(speedNative.loadLibrary());
        ToolkitLog.setDebugEnabled(false);
        ToolkitLog.logInfo("StartTest", "hidden");
        // The 32 bit of the value applySpeed returns mirrors the debug flag: clear while off, set
        // once on.
        assertEquals(0, speedNative.applySpeed(1f, false, 0) & 32);
        ToolkitLog.setDebugEnabled(true);
        ToolkitLog.logInfo("StartTest", "shown");
        assertEquals(32, speedNative.applySpeed(1f, false, 0) & 32);
        // Only the message logged while debug is on is recorded, and it carries the "[Toolkit] "
        // prefix.
        assertEquals(1, ShadowLog.getLogsForTag("StartTest").size());
        assertEquals("[Toolkit] shown", ShadowLog.getLogsForTag("StartTest").get(0).msg);
    }
}
