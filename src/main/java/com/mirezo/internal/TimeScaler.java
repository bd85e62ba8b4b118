/*
 * Each setSpeed call looks for WebViews in the current top activity, builds one JavaScript snippet
 * for the scale, and runs it in each WebView on the main thread. evaluateJavascript is found by
 * reflection, so both WebView classes matched by name are handled the same way. Without a top
 * activity or any WebView, the call logs why and returns. All clock state lives in the page's
 * globals, not in this class.
 */
package com.mirezo.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mirezo.core.ToolkitInit;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Scales the page clock of every WebView in the top activity: performance.now, Date.now, the
 * requestAnimationFrame timestamps, and the setTimeout / setInterval delays.
 */
public final class TimeScaler {

    public void setSpeed(float scale, boolean enabled) {
        Activity activity = ToolkitInit.getTopActivity();
        List<View> webViews = new ArrayList<>();
        // The search starts at the decor view, so every view in the activity window is covered.
        if (activity != null) collectWebViews(activity.getWindow().getDecorView(), webViews);
        if (webViews.isEmpty()) {
            ToolkitLog.logInfo("TimeScaler", "skip speed=" + scale + ": " + (activity == null ? "top activity null" : "no WebView"));
            return;
        }
        String script = buildScript(scale, enabled);
        Runnable eval = () -> {
            for (View webView : webViews) {
                try {
                    for (Method m : webView.getClass().getMethods()) {
                        // This calls the first public two-argument evaluateJavascript, with a null
                        // result callback, then breaks so the method runs once per view.
                        if ("evaluateJavascript".equals(m.getName()) && m.getParameterTypes().length == 2) {
                            m.invoke(webView, script, null);
                            break;
                        }
                    }
                } catch (Throwable t) {
                    ToolkitLog.logWarnWithError("TimeScaler", "evaluateJavascript failed", t);
                }
            }
            ToolkitLog.logInfo("TimeScaler", "speed=" + scale + ", enabled=" + enabled + ", webViews=" + webViews.size());
        };
        // WebView calls belong on the main thread. The work runs inline when already there;
        // otherwise it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            eval.run();
        } else {
            new Handler(Looper.getMainLooper()).post(eval);
        }
    }

    // Matches by class name, as SpeedEngine.containsWebView does.
    private static void collectWebViews(View view, List<View> out) {
        String name = view.getClass().getName();
        // Once a WebView matches, its children are not searched.
        if (name.contains("android.webkit.WebView") || name.contains("com.tencent.smtt.sdk.WebView")) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectWebViews(group.getChildAt(i), out);
        }
    }

    /**
     * Safe to evaluate again and again: the wrappers are installed once and kept under __toolkit
     * names. Each clock is rebased at every change, so page time never jumps back. A non-finite
     * or non-positive scale counts as 1.
     */
    public static String buildScript(float scale, boolean enabled) {
        // Each clock keeps a real base r and a virtual base v, and maps a real reading x to v + (x
        // - r) × scale. With r = v = 1000 and scale 2, real 1500 reads 2000. Setting the scale to
        // 0.5 at real 1500 first rebases to v = 2000, r = 1500, so real 1700 reads 2100 and time
        // never steps back. Delays are divided by the scale, so setTimeout 1000 at scale 2 waits
        // 500 real ms. Frame timestamps are wrapped only if performance.now exists, and any error
        // is caught silently.
        return "(function(){try{"
                + "var R=typeof globalThis!=='undefined'?globalThis:(typeof window!=='undefined'?window:this);"
                + "var s=" + (enabled ? Float.toString(scale) : "1") + ";"
                + "if(!isFinite(s)||s<=0)s=1;"
                + "if(!R.__toolkitClocks){"
                + "var P=R.performance,D=R.Date;"
                + "function clock(real){var c={real:real,r:real(),v:real()};"
                + "c.at=function(x){return c.v+(x-c.r)*R.__toolkitTimeScale;};"
                + "c.now=function(){return c.at(c.real());};"
                + "c.rebase=function(){var x=c.real();c.v=c.at(x);c.r=x;};return c;}"
                + "R.__toolkitTimeScale=1;"
                + "var pc=P&&P.now?clock(P.now.bind(P)):null,dc=clock(D.now);"
                + "R.__toolkitClocks=pc?[pc,dc]:[dc];"
                + "if(pc)P.now=function(){return pc.now();};"
                + "D.now=function(){return Math.floor(dc.now());};"
                + "function delay(f){return function(fn,d){var a=Array.prototype.slice.call(arguments);"
                + "a[1]=(+d||0)/R.__toolkitTimeScale;return f.apply(R,a);};}"
                + "R.__toolkitSetTimeout=R.setTimeout;R.__toolkitSetInterval=R.setInterval;"
                + "R.setTimeout=delay(R.__toolkitSetTimeout);R.setInterval=delay(R.__toolkitSetInterval);"
                + "if(pc&&R.requestAnimationFrame){R.__toolkitRequestAnimationFrame=R.requestAnimationFrame;"
                + "R.requestAnimationFrame=function(cb){return R.__toolkitRequestAnimationFrame.call(R,"
                + "function(t){cb(pc.at(t));});};}"
                + "}"
                + "R.__toolkitClocks.forEach(function(c){c.rebase();});"
                + "R.__toolkitTimeScale=s;"
                + "}catch(e){}})();";
    }
}
