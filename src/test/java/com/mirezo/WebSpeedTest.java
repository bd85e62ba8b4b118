/*
 * Tests that a WebView game's page clock follows the panel. Each toggle and each live slider
 * change evaluates a page script. The helper reads the last one from the WebView's Robolectric
 * shadow.
 */
package com.mirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.mirezo.games.WebGameActivity;
import com.mirezo.internal.SpeedEngine;
import com.mirezo.internal.SpeedPanel;
import com.mirezo.internal.SpeedPanelConfig;

import org.junit.Test;

public class WebSpeedTest extends HostTestBase {
    /**
     * Toggles the panel, then returns the last script the WebView evaluated.
     */
    private String pageScriptAfterToggle(WebGameActivity game, SpeedPanel panel) {
        panel.toggleButton.performClick();
        return shadowOf(game.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void aWebGamesPageClockFollowsThePanel() {
        WebGameActivity game = start(WebGameActivity.class);
        assertEquals(7, SpeedEngine.getInstance().hookType);
        toolkit().ball.performClick();
        toolkit().accelButton.performClick();
        SpeedPanel panel = toolkit().speedPanel;
        SeekBar speed = find(panel, "倍速", SeekBar.class);
        speed.setProgress(3);
        // Starting sends 2.0 for progress 3. A later slider move sends 2.5 without a toggle, and
        // stopping resets the page to 1.
        assertTrue(pageScriptAfterToggle(game, panel).contains("var s=2.0;"));
        speed.setProgress(4);
        assertTrue(shadowOf(game.webView).getLastEvaluatedJavascript().contains("var s=2.5;"));
        assertTrue(pageScriptAfterToggle(game, panel).contains("var s=1;"));
    }

    @Test
    public void globalNativeTimeScalesThePageToo() {
        // Forcing type 9 still sends the page script: progress 5 gives 3.0, and the forced type is
        // kept.
        SpeedPanelConfig.DEFAULT.forceHookType = 9;
        WebGameActivity game = start(WebGameActivity.class);
        toolkit().ball.performClick();
        toolkit().accelButton.performClick();
        SpeedPanel panel = toolkit().speedPanel;
        find(panel, "倍速", SeekBar.class).setProgress(5);
        assertTrue(pageScriptAfterToggle(game, panel).contains("var s=3.0;"));
        assertEquals(9, SpeedEngine.getInstance().hookType);
        assertTrue(pageScriptAfterToggle(game, panel).contains("var s=1;"));
    }
}
