/*
 * Tests the pointer panel. It covers opening and closing from the menu, placing tap and swipe
 * markers, the replay loop TouchDispatcher runs, how a player's own touch delays it, and stop and
 * clear. Touches that reach the game are read from the activity's recorded list, or from the Unity
 * player's injected list. The loop interval is set to 500 ms through speedStep before each test.
 */
package com.mirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirezo.example.GameActivity;
import com.mirezo.games.UnityPlayerActivity;
import com.mirezo.internal.FloatingBallController;
import com.mirezo.internal.MarkerPanel;
import com.mirezo.internal.PointMarker;
import com.mirezo.internal.SpeedPanelConfig;
import com.mirezo.internal.TouchDispatcher;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class MarkerPanelTest extends HostTestBase {
    @Before
    public void halfSecondInterval() {
        // The waits below are timed against this 500 ms loop interval. For example, the first tap
        // is expected by 560 ms.
        SpeedPanelConfig.DEFAULT.speedStep = 0.5f;
    }

    private static MarkerPanel openPanel() {
        toolkit().ball.performClick();
        toolkit().pointerButton.performClick();
        return toolkit().actionPanel;
    }

    /**
     * Finds the add button by its label and idles 20 ms so the new marker's pop animation ends.
     */
    private static void add(MarkerPanel panel, String gesture) {
        find(panel, "添加" + gesture + "点位", Button.class).performClick();
        idle(20);
    }

    /**
     * Presses at the marker's centre, moves to the target and releases there. The target becomes
     * the point the action stores.
     */
    private static void drag(PointMarker marker, float x, float y) {
        float cx = marker.getX() + marker.getWidth() / 2f, cy = marker.getY() + marker.getHeight() / 2f;
        touch(marker, MotionEvent.ACTION_DOWN, cx, cy);
        touch(marker, MotionEvent.ACTION_MOVE, x, y);
        touch(marker, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void pointerOpensClosesBackReturnsCloseClosesAndTheHeaderDrags() {
        start(GameActivity.class);
        FloatingBallController c = toolkit();
        MarkerPanel panel = openPanel();
        assertTrue(c.actionPanelShown);
        assertNotNull(panel.getParent());
        // A second press on the pointer button closes the panel and detaches it.
        c.pointerButton.performClick();
        assertFalse(c.actionPanelShown);
        assertNull(panel.getParent());

        ViewGroup header = (ViewGroup) panel.getChildAt(0);
        openPanel();
        // The header's first child acts as back and returns to the menu, while its third child
        // closes the panel.
        header.getChildAt(0).performClick();
        assertFalse(c.actionPanelShown);
        assertTrue(c.menuShown);
        c.pointerButton.performClick();
        header.getChildAt(2).performClick();
        assertFalse(c.actionPanelShown);

        openPanel();
        int x = c.actionPanelParams.x, y = c.actionPanelParams.y;
        // Dragging the header by 30 px across and 40 px down moves the panel's params by the same
        // amounts.
        touch(header, MotionEvent.ACTION_DOWN, 100, 20);
        touch(header, MotionEvent.ACTION_MOVE, 130, 60);
        assertEquals(x + 30, c.actionPanelParams.x);
        assertEquals(y + 40, c.actionPanelParams.y);
    }

    @Test
    public void theLoopReplaysATapAndASwipeAtThePlacedPointsEachInterval() {
        GameActivity game = start(GameActivity.class);
        MarkerPanel panel = openPanel();
        add(panel, "单击");
        add(panel, "滑动");
        // A tap adds one marker and a swipe adds two, a start and an end, so markers 0, 1 and 2
        // map to the tap point and the swipe's two ends.
        assertEquals(3, panel.overlay.getChildCount());
        drag(panel.markers.get(0), 60, 80);
        drag(panel.markers.get(1), 100, 300);
        drag(panel.markers.get(2), 220, 300);
        TouchDispatcher dispatcher = TouchDispatcher.getInstance();
        assertEquals(new PointF(100, 300), dispatcher.actions.get(1).startPoint);
        assertEquals(new PointF(220, 300), dispatcher.actions.get(1).endPoint);

        // Running makes the markers untouchable and relabels the button to stop.
        panel.runButton.performClick();
        assertTrue(dispatcher.running);
        assertFalse(panel.markers.get(0).touchEnabled);
        assertEquals("停止连点", panel.runButton.getText().toString());
        // By 560 ms one interval has passed, and only the tap has been replayed.
        idle(560);
        assertEquals(Arrays.asList("ACTION_DOWN 60,80", "ACTION_UP 60,80"), game.touches);
        game.touches.clear();
        idle(1000);
        // The swipe replays as 20 events: a press at the start, moves ending at the end point, and
        // a release. The tap follows it, so the actions replay in order.
        int end = game.touches.indexOf("ACTION_UP 220,300");
        List<String> swipe = game.touches.subList(0, end + 1);
        assertEquals("ACTION_DOWN 100,300", swipe.get(0));
        assertEquals("ACTION_MOVE 220,300", swipe.get(end - 1));
        assertEquals(20, swipe.size());
        assertEquals(Arrays.asList("ACTION_DOWN 60,80", "ACTION_UP 60,80"), game.touches.subList(end + 1, end + 3));
    }

    @Test
    public void aPlayersTouchHoldsTheLoopBackAndStopAndClearEndIt() {
        GameActivity game = start(GameActivity.class);
        MarkerPanel panel = openPanel();
        add(panel, "单击");
        panel.runButton.performClick();
        idle(400);
        View decor = game.getWindow().getDecorView();
        // The player's own touch reaches the game unchanged. A tap due at 500 ms is then held
        // back: nothing arrives by 700 ms, and it lands by 1000 ms at the marker's default point.
        touch(decor, MotionEvent.ACTION_DOWN, 10, 10);
        touch(decor, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(Arrays.asList("ACTION_DOWN 10,10", "ACTION_UP 10,10"), game.touches);
        game.touches.clear();
        idle(300);
        assertTrue(game.touches.isEmpty());
        idle(300);
        assertEquals(Arrays.asList("ACTION_DOWN 160,235", "ACTION_UP 160,235"), game.touches);

        // Stopping makes the markers touchable again, and no replay happens afterwards.
        panel.runButton.performClick();
        assertFalse(TouchDispatcher.getInstance().running);
        assertTrue(panel.markers.get(0).touchEnabled);
        game.touches.clear();
        idle(2000);
        assertTrue(game.touches.isEmpty());

        // Clearing removes every marker from the overlay and every action from the dispatcher.
        find(panel, "清空点位", Button.class).performClick();
        assertEquals(0, panel.overlay.getChildCount());
        assertTrue(TouchDispatcher.getInstance().actions.isEmpty());
    }

    @Test
    public void aUnityPlayerViewGetsTheInjectedEvents() {
        UnityPlayerActivity game = start(UnityPlayerActivity.class);
        MarkerPanel panel = openPanel();
        add(panel, "单击");
        panel.runButton.performClick();
        idle(560);
        // In a Unity activity the replayed events go to the player view, and none reach the
        // activity's own touch list.
        assertEquals(Arrays.asList("ACTION_DOWN 160,235", "ACTION_UP 160,235"), game.player.injected);
        assertTrue(game.touches.isEmpty());
    }
}
