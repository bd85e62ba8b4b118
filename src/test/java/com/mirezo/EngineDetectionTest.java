/*
 * Tests how SpeedEngine picks a hook type from the activity's class chain, the native libraries in
 * libDir and the package's assets. Each check uses a freshly built activity. Files added with
 * addLib stay in libDir for the rest of the test, so the later checks in a test also show which
 * evidence outranks which.
 */
package com.mirezo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mirezo.example.GameActivity;
import com.mirezo.games.Cocos2dxGameActivity;
import com.mirezo.games.CocosCreatorGameActivity;
import com.mirezo.games.UnityPlayerActivity;
import com.mirezo.games.WebGameActivity;
import com.mirezo.internal.SpeedEngine;
import com.mirezo.internal.SpeedPanelConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EngineDetectionTest extends HostTestBase {
    /**
     * Builds and sets up a new activity without the idle step that start uses, and returns only
     * the detected type. The type depends on the libraries already added in this test.
     */
    private static int detect(Class<? extends Activity> activity) {
        return SpeedEngine.detectHookType(Robolectric.buildActivity(activity).setup().get());
    }

    @Test
    public void theStartInstallsTheDetectedOrForcedHook() {
        start(Cocos2dxGameActivity.class);
        assertEquals(1, SpeedEngine.getInstance().hookType);
        // A forced type overrides detection: the same Cocos2dx activity now ends with 6 instead of
        // 1.
        SpeedPanelConfig.DEFAULT.forceHookType = 6;
        start(Cocos2dxGameActivity.class);
        assertEquals(6, SpeedEngine.getInstance().hookType);
    }

    @Test
    public void activityClassChainNamesTheEngine() throws Exception {
        assertEquals(1, detect(Cocos2dxGameActivity.class));
        assertEquals(8, detect(CocosCreatorGameActivity.class));
        assertEquals(2, detect(UnityPlayerActivity.class));
        // With libmono.so present the Unity activity moves from 2 to 3. With libil2cpp.so also
        // present it moves to 4, so il2cpp outranks mono.
        addLib("libmono.so");
        assertEquals(3, detect(UnityPlayerActivity.class));
        addLib("libil2cpp.so");
        assertEquals(4, detect(UnityPlayerActivity.class));
    }

    @Test
    public void nativeLibrariesNameTheEngineInPriorityOrder() throws Exception {
        // Libraries accumulate here, so each new value must win over every earlier file. The order
        // traced is lua (1), then js (8), then unity (2), then mono (3), then il2cpp (4), with 0
        // when there are none.
        assertEquals(0, detect(GameActivity.class));
        addLib("libcocos2dlua.so");
        assertEquals(1, detect(GameActivity.class));
        addLib("libcocos2djs.so");
        assertEquals(8, detect(GameActivity.class));
        addLib("libunity.so");
        assertEquals(2, detect(GameActivity.class));
        addLib("libmono.so");
        assertEquals(3, detect(GameActivity.class));
        addLib("libil2cpp.so");
        assertEquals(4, detect(GameActivity.class));
    }

    /**
     * Writes a zip with one empty entry under assets/. The name of that entry is all the detection
     * reads.
     */
    private File assetPackage(String asset) throws Exception {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + asset));
            zip.closeEntry();
        }
        return apk;
    }

    @Test
    public void aWebViewWithoutEngineLibrariesIsAWebGameNamedByItsAssets() throws Exception {
        // A WebView activity with no engine libraries and no assets gives 7. Known script assets
        // then switch it to 5, 6 or 8.
        assertEquals(7, detect(WebGameActivity.class));
        try {
            WebGameActivity.assets = assetPackage("laya.core.js");
            assertEquals(5, detect(WebGameActivity.class));
            WebGameActivity.assets = assetPackage("egret.min.js");
            assertEquals(6, detect(WebGameActivity.class));
            WebGameActivity.assets = assetPackage("jsb-adapter/engine.js");
            assertEquals(8, detect(WebGameActivity.class));
        } finally {
            // Resets the static asset package so later tests see a plain WebView activity.
            WebGameActivity.assets = null;
        }
        // A native engine library outranks the WebView class: the web activity now gives 1.
        addLib("libcocos2dlua.so");
        assertEquals(1, detect(WebGameActivity.class));
    }
}
