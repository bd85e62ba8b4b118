/*
 * Hosts an HTML5 game in a full-size WebView and, when a test sets the static asset file, serves
 * assets from that package instead of the app's own.
 */
package com.mirezo.games;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mirezo.example.GameActivity;

import java.io.File;

/** An HTML5 game in a WebView. */
public class WebGameActivity extends GameActivity {
    /** The game's asset package, where a test gives one. */
    public static File assets;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public AssetManager getAssets() {
        if (assets == null) return super.getAssets();
        // A new manager is built on every call, pointing only at the given package's absolute
        // path.
        AssetManager manager = new AssetManager();
        manager.addAssetPath(assets.getAbsolutePath());
        return manager;
    }
}
