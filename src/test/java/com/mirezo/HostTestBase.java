package com.mirezo;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirezo.example.ExampleHost;
import com.mirezo.internal.FloatingBallController;
import com.mirezo.internal.LuaSpeedHook;
import com.mirezo.internal.SpeedEngine;
import com.mirezo.internal.SpeedPanelConfig;
import com.mirezo.internal.SpeedStrategy;
import com.mirezo.internal.TouchDispatcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Every test starts from the example host, as a player meets the toolkit. The toolkit's statics
 * outlive a test inside one Robolectric sandbox, so they are reset first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHost.class)
public abstract class HostTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected File libDir;

    @Before
    public void resetToolkit() throws Exception {
        // Animations end on their first frame: Robolectric advances the clock with each frame, and
        // a marker popping at every tick of the loop would otherwise keep idleFor from ending.
        ValueAnimator.setDurationScale(0f);
        FloatingBallController.instance = null;
        FloatingBallController.ballHidden = false;
        SpeedEngine.instance = null;
        LuaSpeedHook.instance = null;
        SpeedStrategy.instance = null;
        TouchDispatcher.instance = null;
        SpeedPanelConfig.DEFAULT.forceHookType = 0;
        SpeedPanelConfig.DEFAULT.mode = "auto";
        SpeedPanelConfig.DEFAULT.speedStep = 0.1f;
        libDir = tmp.newFolder("lib");
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libDir.getAbsolutePath();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        T started = Robolectric.buildActivity(activity).setup().get();
        idle(0);
        return started;
    }

    protected static FloatingBallController toolkit() {
        return FloatingBallController.instance;
    }

    /** Each frame also moves Robolectric's clock on by 15 ms, so waits keep a margin. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected void addLib(String name) throws Exception {
        new File(libDir, name).createNewFile();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The view of that type whose content description, or else text, is the given one. */
    protected static <T extends View> T find(View root, String label, Class<T> type) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            CharSequence shown = v.getContentDescription() != null ? v.getContentDescription() : v instanceof TextView ? ((TextView) v).getText() : null;
            if (type.isInstance(v) && label.contentEquals(shown)) return type.cast(v);
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + label);
    }
}
