/*
 * Tests the speed panel opened from the ball's menu. It covers placement and closing, the two
 * sliders and their step buttons, and how the toggle drives SpeedEngine and SpeedNative. Slider
 * progress p gives a speed of 0.5 × (p + 1): 3 gives 2.0 and the maximum of 19 gives 10.0. Engine
 * state outlives the activity, so a panel built later shows whether speed is running.
 */
package com.mirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mirezo.example.GameActivity;
import com.mirezo.internal.FloatingBallController;
import com.mirezo.internal.SpeedEngine;
import com.mirezo.internal.SpeedPanel;
import com.mirezo.speed.SpeedNative;

import org.junit.Test;

public class SpeedPanelTest extends HostTestBase {
    /**
     * Opens the menu by tapping the ball, then presses the accelerator button.
     */
    private SpeedPanel openPanel() {
        FloatingBallController c = toolkit();
        c.ball.performClick();
        c.accelButton.performClick();
        return c.speedPanel;
    }

    @Test
    public void acceleratorOpensBesideTheBallClosesOnSecondPressAndBackReturnsToMenu() {
        start(GameActivity.class);
        FloatingBallController c = toolkit();
        SpeedPanel panel = openPanel();
        assertTrue(c.speedPanelShown);
        assertNotNull(c.speedScroll.getParent());
        // With the ball on the right edge, the panel opens to its left with a 6 px gap.
        assertEquals(c.ballParams.x - c.speedPanelParams.width - 6, c.speedPanelParams.x);
        c.accelButton.performClick();
        assertFalse(c.speedPanelShown);
        assertNull(c.speedScroll.getParent());

        // Reopens the panel; the first child of its first child then acts as back and returns to
        // the menu.
        openPanel();
        ((ViewGroup) panel.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(c.speedPanelShown);
        assertTrue(c.menuShown);
    }

    @Test
    public void slidersStepLabelAndStopAtTheMax() {
        start(GameActivity.class);
        SpeedPanel panel = openPanel();
        SeekBar speed = find(panel, "倍速", SeekBar.class);
        SeekBar fine = find(panel, "微调", SeekBar.class);
        assertEquals(19, speed.getMax());
        // Progress 3 gives 2.0 and fine-tune 25 adds 0.25, for 2.25.
        speed.setProgress(3);
        fine.setProgress(25);
        assertEquals("速度  2.25×", panel.speedDetail.getText().toString());
        assertEquals("微调  +0.25×", panel.fineTuneText.getText().toString());
        // One speed step down gives 1.5, and one fine step up takes fine-tune from 25 to 26. So
        // 1.5 + 0.26 = 1.76.
        find(panel, "倍速减少", View.class).performClick();
        find(panel, "微调增加", View.class).performClick();
        assertEquals(2, speed.getProgress());
        assertEquals(1.76f, panel.currentSpeed, 1e-4f);
        speed.setProgress(speed.getMax());
        assertEquals(10f, panel.currentSpeed, 0f);
        // At the maximum, the increase button leaves progress at 19.
        find(panel, "倍速增加", View.class).performClick();
        assertEquals(19, speed.getProgress());
    }

    @Test
    public void toggleRunsTheNativeHookOfAGameWithoutEngineLiveAndStopsIt() {
        start(GameActivity.class);
        SpeedPanel panel = openPanel();
        find(panel, "倍速", SeekBar.class).setProgress(3);
        panel.toggleButton.performClick();
        SpeedEngine engine = SpeedEngine.getInstance();
        // Without engine libraries the type is 0, and the native hook targets libc.
        assertEquals(0, engine.hookType);
        assertTrue(engine.speedEnabled);
        assertEquals(2f, engine.speedScale, 0f);
        assertTrue(SpeedNative.getInstance().available);
        assertEquals("/system/lib/libc.so", SpeedNative.getInstance().libPath);
        assertEquals("停止加速", panel.toggleButton.getText().toString());
        assertEquals("●  加速中 · 2.00×", panel.statusText.getText().toString());

        // Moving the slider while running updates the engine's scale at once: progress 4 gives
        // 2.5.
        find(panel, "倍速", SeekBar.class).setProgress(4);
        assertEquals(2.5f, engine.speedScale, 0f);

        // A panel built for the next activity shows the running state.
        start(GameActivity.class);
        // The new activity's panel starts in the running state, and its toggle stops the engine's
        // speed.
        assertTrue(toolkit().speedPanel.accelerating);
        assertEquals("停止加速", toolkit().speedPanel.toggleButton.getText().toString());
        toolkit().speedPanel.toggleButton.performClick();
        assertFalse(engine.speedEnabled);
        assertEquals("开始加速", toolkit().speedPanel.toggleButton.getText().toString());
    }

    @Test
    public void unityIl2cppGameHooksThroughItsLibrary() throws Exception {
        addLib("libil2cpp.so");
        start(GameActivity.class);
        openPanel().toggleButton.performClick();
        assertEquals(4, SpeedEngine.getInstance().hookType);
        // The native hook's library path is the il2cpp library in the test's libDir.
        assertEquals(libDir + "/libil2cpp.so", SpeedNative.getInstance().libPath);
        assertTrue(SpeedEngine.getInstance().speedEnabled);
    }
}
