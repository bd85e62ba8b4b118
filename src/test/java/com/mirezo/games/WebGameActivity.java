package com.mirezo.games;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mirezo.example.GameActivity;

/** An HTML5 game in a WebView. */
public class WebGameActivity extends GameActivity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
