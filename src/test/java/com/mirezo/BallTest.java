/*
 * Tests the floating ball's placement, dragging, tapping and hiding on the example game. Each test
 * starts an activity, takes the controller the start created and drives the ball with synthetic
 * touches or clicks. It then reads the controller's layout params and flags. Waits of 300 ms give
 * the snap and close animations time to end.
 */
package com.mirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mirezo.example.GameActivity;
import com.mirezo.internal.FloatingBallController;
import com.mirezo.internal.PointMarker;
import com.mirezo.internal.SpeedPanelConfig;

import org.junit.Test;

public class BallTest extends HostTestBase {
    @Test
    public void dragSnapsToTheNearerEdgeAndTapTogglesTheMenu() {
        start(GameActivity.class);
        FloatingBallController c = toolkit();
        // The first ball sits flush against the right edge, with its top at half the screen
        // height.
        assertEquals(c.screenWidth() - c.ballParams.width, c.ballParams.x);
        assertEquals(c.screenHeight() / 2, c.ballParams.y);

        // A press at 300 followed by a move to 100 is a 200 px drag to the left, so the ball's x
        // follows by the same amount before release.
        touch(c.ball, MotionEvent.ACTION_DOWN, 300, 250);
        touch(c.ball, MotionEvent.ACTION_MOVE, 100, 200);
        assertEquals(c.screenWidth() - c.ballParams.width - 200, c.ballParams.x);
        // On release the ball snaps to the nearer edge, here the left one (x becomes 0). Because
        // the finger moved 200 px, the release does not count as a tap and the menu stays closed.
        touch(c.ball, MotionEvent.ACTION_UP, 100, 200);
        idle(300);
        assertFalse(c.ballOnRight);
        assertEquals(0, c.ballParams.x);
        assertFalse(c.menuShown);

        SpeedPanelConfig.DEFAULT.showBadge = false;
        // A press and release only 2 px right and 1 px down counts as a tap and opens the menu.
        touch(c.ball, MotionEvent.ACTION_DOWN, 20, 200);
        touch(c.ball, MotionEvent.ACTION_UP, 22, 201);
        assertTrue(c.menuShown);
        assertEquals(View.VISIBLE, c.accelButton.getVisibility());
        assertEquals(View.GONE, c.pointerButton.getVisibility());
        // A second tap closes the menu, and after the animation its container is detached from the
        // window.
        c.ball.performClick();
        idle(300);
        assertFalse(c.menuShown);
        assertNull(c.menuContainer.getParent());
    }

    @Test
    public void aScreenSizeChangeKeepsTheBallsRelativeHeight() {
        GameActivity game = start(GameActivity.class);
        FloatingBallController c = toolkit();
        int height = c.screenHeight();
        int half = c.ballParams.height / 2;
        // Places the ball so its centre is at a quarter of the height. For example, with height
        // 800 and half 20, y is 180 and the centre is 200.
        c.ballParams.y = height / 4 - half;
        int centre = c.ballParams.y + half;
        // Doubling the height and narrowing the width to 400 re-snaps the ball to the new right
        // edge. The centre keeps its fraction of the height: 200 becomes 400, so y becomes 380.
        game.getWindow().getDecorView().layout(0, 0, 400, height * 2);
        assertEquals(400 - c.ballParams.width, c.ballParams.x);
        assertEquals(2 * centre - half, c.ballParams.y);
    }

    @Test
    public void hideClosesPanelsHidesMarkersAndATapRestoresAll() {
        start(GameActivity.class);
        FloatingBallController c = toolkit();
        // Opens the menu, opens the pointer panel and adds one tap marker. It then reopens the
        // menu and presses the menu container's third child, which hides everything.
        c.ball.performClick();
        c.pointerButton.performClick();
        find(c.actionPanel, "添加单击点位", Button.class).performClick();
        PointMarker marker = c.actionPanel.markers.get(0);
        c.ball.performClick();
        c.menuContainer.getChildAt(2).performClick();
        idle(300);
        // Hiding sets both the static flag and the ball's own flag. It detaches the pointer panel
        // and the menu and makes the marker invisible.
        assertTrue(FloatingBallController.ballHidden);
        assertTrue(c.ball.hidden);
        assertFalse(c.actionPanelShown);
        assertNull(c.actionPanel.getParent());
        assertEquals(View.GONE, marker.getVisibility());
        assertNull(c.menuContainer.getParent());

        // Tapping the hidden ball clears both flags, shows the marker again and reopens the menu.
        c.ball.performClick();
        assertFalse(FloatingBallController.ballHidden);
        assertFalse(c.ball.hidden);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertTrue(c.menuShown);
    }
}
