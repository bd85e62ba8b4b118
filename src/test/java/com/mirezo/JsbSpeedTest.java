/*
 * Tests that a Cocos Creator game's speed change goes through the JSB bridge stubs. Toggling runs
 * once on the game thread and evaluates one script that sets the speed globals. Timed retries and
 * a ticker then keep evaluating it.
 */
package com.mirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.mirezo.games.CocosCreatorGameActivity;
import com.mirezo.internal.SpeedEngine;
import com.mirezo.internal.SpeedPanel;

import org.junit.Test;

import java.util.List;

public class JsbSpeedTest extends HostTestBase {
    @Test
    public void creatorGameEvaluatesTheSpeedScriptOnItsGameThreadWithRetriesAndTicks() {
        List<String> scripts = CocosJavascriptJavaBridge.scripts;
        scripts.clear();
        start(CocosCreatorGameActivity.class);
        assertEquals(8, SpeedEngine.getInstance().hookType);
        toolkit().ball.performClick();
        toolkit().accelButton.performClick();
        SpeedPanel panel = toolkit().speedPanel;
        // Progress 3 on the speed slider gives 2.0, the value the first script must carry.
        find(panel, "倍速", SeekBar.class).setProgress(3);
        int gameThreadRuns = CocosHelper.gameThreadRuns;
        // The toggle must pass through CocosHelper.runOnGameThread exactly once and evaluate
        // exactly one script.
        panel.toggleButton.performClick();
        assertEquals(gameThreadRuns + 1, CocosHelper.gameThreadRuns);
        assertEquals(1, scripts.size());
        String started = scripts.get(0);
        assertTrue(started.contains("R.__toolkitSpeed=2.0;R.__toolkitSpeedEnabled=true;R.__toolkitModernCreator=true;"));
        idle(3000);
        // Four retries at 200, 800, 1600 and 3000 ms, and the ticker at 2000 ms.
        assertEquals(6, scripts.size());

        // Stopping evaluates a seventh script that sets speed 1.0 and disables it. Four more
        // scripts follow within the next ten seconds.
        panel.toggleButton.performClick();
        assertTrue(scripts.get(6).contains("R.__toolkitSpeed=1.0;R.__toolkitSpeedEnabled=false;"));
        idle(10000);
        assertEquals(11, scripts.size());
    }
}
