/*
 * Runs the example host under Robolectric with native graphics and opens the game activity. If the
 * floating ball controller has an instance, it clicks the ball and lets the main looper run 500 ms
 * so the menu can appear. It then draws the activity's decor view and every other attached window,
 * each at its layout x and y, onto one bitmap. It prints each window's class, position and size,
 * and writes the bitmap as a PNG under target.
 */
package com.mirezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.mirezo.internal.FloatingBallController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the toolkit in its host the way a player meets it: Robolectric opens the game activity,
 * the ball's menu is opened, and the attached windows, the log and a screenshot are left behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {
    @BeforeClass
    public static void logToStdout() {
        // Robolectric's ShadowLog copies android.util.Log calls to this stream, so the game's and
        // the toolkit's log lines appear in the test output.
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() throws Exception {
        // A game ships its native libraries in this folder; this one has none.
        File libDir = new File("target/example-lib");
        libDir.mkdirs();
        // Points the application's native library folder at the empty directory just made, so any
        // lookup there finds a real folder with no libraries in it.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libDir.getAbsolutePath();
        // setup() drives create, start and resume; the resume fires ToolkitInit's callback, which
        // shows the ball because ExampleHost made the config ready.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Runs the main-thread work posted while the activity came up, so the ball is attached
        // before its controller is read.
        shadowOf(Looper.getMainLooper()).idle();
        FloatingBallController toolkit = FloatingBallController.instance;
        // The instance stays null when the ball was never shown; the screenshot then holds only
        // the game.
        if (toolkit != null) {
            toolkit.ball.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        System.out.println("Windows attached to " + game.getClass().getSimpleName() + ":");
        View decor = game.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        // The window list includes the activity's own decor view; it is skipped below because it
        // was drawn first.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
            System.out.println("  " + window.getClass().getName() + " at " + p.x + "," + p.y + " size " + window.getWidth() + "x" + window.getHeight());
            if (window == decor) continue;
            canvas.save();
            // save and restore keep this offset from carrying over into the next window's drawing.
            canvas.translate(p.x, p.y);
            window.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/example-start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
