/*
 * Chooses a game-engine hook type for an activity and sends speed changes down the matching path.
 * init detects the type and passes it to applyHook. Detection tries a forced config first, then
 * the activity class chain, then native libraries and WebView checks. applyHook resets the web
 * time scaler when leaving a web or global type, then either uses the JSB hook directly or loads
 * the native library, resolves an engine library path and installs the hook. stopSpeed and
 * applySpeed later branch on the stored hookType, so they act on whatever type applyHook last
 * stored.
 */
package com.mirezo.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mirezo.speed.SpeedNative;

import java.io.File;

public final class SpeedEngine {
    /**
     * Created on the first getInstance call; the field is public, so it can also be assigned
     * directly.
     */
    public static SpeedEngine instance;

    // Hook types: 0 none, 1 Cocos2d-x, 2 Unity, 3 Unity Mono, 4 Unity IL2CPP,
    // 5 Laya, 6 Egret, 7 other WebView game, 8 Cocos Creator JSB, 9 global native time.
    public int hookType = 0;
    /**
     * Only cleared in this class (by stopSpeed); applyHook reads it to decide whether to reapply
     * speedScale on the JSB path.
     */
    public boolean speedEnabled = false;
    public float speedScale = 1.0f;
    /**
     * Created lazily by applySpeed and only driven for web types 5, 6, 7 and global type 9.
     */
    public TimeScaler timeScaler;

    public static SpeedEngine getInstance() {
        if (instance == null) {
            instance = new SpeedEngine();
        }
        return instance;
    }

    /**
     * The detected type replaces hookType even when it is 0, and applyHook still runs with it.
     */
    public void init(Activity activity) {
        int detectedHookType = detectHookType(activity);
        ToolkitLog.logInfo("SpeedEngine", "init resolved hookType=" + detectedHookType
                + ", activity=" + activity.getClass().getName());
        applyHook(activity, detectedHookType, "init");
    }

    public void stopSpeed() {
        ToolkitLog.logInfo("SpeedEngine", "stopSpeed hookType=" + hookType);
        speedEnabled = false;
        // For Cocos Creator JSB only the JSB hook is reset to 1.0; no native call is made.
        if (hookType == 8) {
            JsbSpeedHook.instance.setSpeed(1.0f, false);
            return;
        }
        if (hookType == 1) {
            // Created on demand so the reset to 1.0 can run even if no Lua hook existed yet.
            if (LuaSpeedHook.instance == null) {
                LuaSpeedHook.instance = new LuaSpeedHook();
            }
            LuaSpeedHook.instance.setSpeed(1.0f, false);
            // Cocos2d-x disables the native side through queueTimeEnabled, not the setSpeedEnabled
            // call used by the default branch.
            SpeedNative.getInstance().queueTimeEnabled(false);
        } else if (isHtmlOrWebViewHook(hookType)) {
            applySpeed(1.0f, false);
            SpeedNative.getInstance().queueTimeEnabled(false);
            ToolkitLog.logInfo("SpeedEngine", "H5 speed stopped, native fallback queued type=" + hookType);
        } else if (hookType == 9) {
            SpeedNative.getInstance().queueTimeEnabled(false);
            applySpeed(1.0f, false);
            ToolkitLog.logInfo("SpeedEngine", "global native time stop queued with WebView lifecycle fallback");
        } else {
            // Covers types 0, 2, 3 and 4; applySpeed returns at once for these types, so only the
            // native call has an effect.
            SpeedNative.getInstance().setSpeedEnabled(false);
            applySpeed(1.0f, false);
        }
    }

    public boolean isSpeedEnabled() {
        return speedEnabled;
    }

    public float getSpeedScale() {
        return speedScale;
    }

    /**
     * Returns the first nonzero answer from the forced config, the activity class chain and the
     * library/WebView scan, in that order, or 0 when none matches.
     */
    public static int detectHookType(Activity activity) {
        // A configured hook type takes precedence over detection.
        if (SpeedPanelConfig.DEFAULT.forceHookType != 0) {
            return SpeedPanelConfig.DEFAULT.forceHookType;
        }

        int type = detectByActivityClass(activity);
        if (type != 0) return type;

        type = detectByNativeLibraries(activity);
        if (type != 0) return type;

        return 0;
    }

    /**
     * Walks from the activity class up through its superclasses, and the first class whose name
     * matches decides. For example, com.a.cocos2dx.javascript.AppActivity gives 8, while a "cocos"
     * name without JSB assets gives 1.
     */
    private static int detectByActivityClass(Activity activity) {
        Class<?> clazz = activity.getClass();
        while (clazz != null) {
            String name = clazz.getName();
            String lower = name.toLowerCase();
            // This test comes before the generic cocos test because any name containing "cocos"
            // would otherwise return 1. Asset inspection runs only for names that contain "cocos".
            if (lower.contains("cocos2dx.javascript")
                    || lower.contains("cocoscreator")
                    || (lower.contains("cocos") && isCocosJsbProject(activity))) {
                ToolkitLog.logInfo("SpeedEngine", "detectByActivityClass prefer COCOS_CREATOR_JSB name=" + name);
                return 8;
            }
            // A name reaching here is not a JSB match, so any cocos name means Cocos2d-x.
            if (name.endsWith(".Cocos2dxActivity")
                    || lower.contains("cocos")) {
                return 1;
            }
            // A Unity match always returns; the subtype comes from the native library folder.
            if (name.endsWith(".UnityPlayerActivity") || lower.contains("unity")) {
                return detectUnitySubType(activity);
            }
            clazz = clazz.getSuperclass();
        }
        return 0;
    }

    /**
     * IL2CPP wins when both libraries exist. A missing folder, an unreadable listing or any error
     * falls back to 2.
     */
    private static int detectUnitySubType(Activity activity) {
        try {
            File libDir = new File(activity.getApplicationInfo().nativeLibraryDir);
            if (libDir.exists()) {
                File[] files = libDir.listFiles();
                if (files != null) {
                    boolean hasMono = false;
                    boolean hasIl2cpp = false;
                    for (File f : files) {
                        String lower = f.getName().toLowerCase();
                        if ("libmono.so".equals(lower)) hasMono = true;
                        if ("libil2cpp.so".equals(lower)) hasIl2cpp = true;
                    }
                    if (hasIl2cpp) {
                        ToolkitLog.logInfo("SpeedEngine", "detectUnitySubType prefer UNITY_IL2CPP");
                        return 4;
                    }
                    if (hasMono) {
                        return 3;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return 2;
    }

    /**
     * Scans native library names, and the priority is il2cpp, mono, unity, JSB, then cocos. A
     * folder holding both libunity.so and libcocos2djs.so gives 2, because Unity is tested first.
     * A null listing, no match or an error falls through to the WebView check.
     */
    private static int detectByNativeLibraries(Activity activity) {
        try {
            File libDir = new File(activity.getApplicationInfo().nativeLibraryDir);
            File[] files = libDir.listFiles();
            if (files != null) {
                boolean hasMono = false;
                boolean hasIl2cpp = false;
                boolean hasUnity = false;
                boolean hasCocos = false;
                boolean hasCocosCreatorJsb = false;
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    if (name.equals("libmono.so")) {
                        hasMono = true;
                    }
                    if (name.equals("libil2cpp.so")) {
                        hasIl2cpp = true;
                    }
                    // A substring test, so any library whose name contains "unity" counts.
                    if (name.contains("unity")) {
                        hasUnity = true;
                    }
                    if (name.equals("libcocos2djs.so")) {
                        hasCocosCreatorJsb = true;
                    }
                    // libcocos2djs.so also sets hasCocos, which is why the JSB test is checked
                    // first.
                    if (name.contains("cocos")) {
                        hasCocos = true;
                    }
                }
                ToolkitLog.logInfo("SpeedEngine", "detectByNativeLibraries dir="
                        + libDir.getAbsolutePath()
                        + ", mono=" + hasMono
                        + ", il2cpp=" + hasIl2cpp
                        + ", unity=" + hasUnity
                        + ", cocos=" + hasCocos
                        + ", cocosCreatorJsb=" + hasCocosCreatorJsb);

                if (hasIl2cpp) {
                    ToolkitLog.logInfo("SpeedEngine", "detectByNativeLibraries prefer UNITY_IL2CPP");
                    return 4;
                }
                if (hasMono) {
                    return 3;
                }
                if (hasUnity) {
                    return 2;
                }
                // JSB is also accepted from the asset layout even when libcocos2djs.so is absent.
                if (hasCocosCreatorJsb || isCocosJsbProject(activity)) {
                    ToolkitLog.logInfo("SpeedEngine", "detectByNativeLibraries prefer COCOS_CREATOR_JSB");
                    return 8;
                }
                if (hasCocos) {
                    return 1;
                }
            }
        } catch (Throwable t) {
            ToolkitLog.logWarnWithError("SpeedEngine", "detectByNativeLibraries failed", t);
        }

        // Reached only when no library matched; the whole decor view tree is searched.
        boolean isHtmlOrWebView = false;
        try {
            isHtmlOrWebView = containsWebView(activity.getWindow().getDecorView());
        } catch (Throwable ignored) {
        }
        if (isHtmlOrWebView) {
            try {
                // Root asset names are tested in listing order, and the first name containing
                // "laya" gives 5, while "egret" or "eui" gives 6. A WebView with no such asset, or
                // an asset listing that throws, gives 7.
                String[] assets = activity.getAssets().list("");
                if (assets != null) {
                    for (String file : assets) {
                        if (file.contains("laya")) return 5;
                        if (file.contains("egret") || file.contains("eui")) return 6;
                    }
                }
            } catch (Exception ignored) {
            }
            return 7;
        }
        // No engine library and no WebView means no hook.
        return 0;
    }

    /**
     * True when the root assets hold all of main.js, jsb-adapter and src, or when listing
     * jsb-adapter returns at least one entry. Any error gives false.
     */
    public static boolean isCocosJsbProject(Context context) {
        try {
            String[] rootFiles = context.getAssets().list("");
            if (rootFiles != null) {
                boolean hasMainJs = false;
                boolean hasJsbAdapter = false;
                boolean hasSrc = false;
                for (String file : rootFiles) {
                    if ("main.js".equals(file)) hasMainJs = true;
                    if ("jsb-adapter".equals(file)) hasJsbAdapter = true;
                    if ("src".equals(file)) hasSrc = true;
                }
                if (hasMainJs && hasJsbAdapter && hasSrc) {
                    return true;
                }
            }
            String[] adapterFiles = context.getAssets().list("jsb-adapter");
            if (adapterFiles != null && adapterFiles.length > 0) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Depth-first search that matches class-name substrings rather than types, so the Tencent X5
     * WebView is found without referencing its class.
     */
    public static boolean containsWebView(View view) {
        if (view == null) {
            return false;
        }
        String name = view.getClass().getName();
        if (name.contains("android.webkit.WebView") || name.contains("com.tencent.smtt.sdk.WebView")) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsWebView(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The new type is stored before anything else, so the branches below and later applySpeed or
     * stopSpeed calls see it.
     */
    public void applyHook(Activity activity, int newHookType, String reason) {
        ToolkitLog.logInfo("SpeedEngine", reason + " hookType " + hookType + " -> " + newHookType
                + ", activity=" + activity.getClass().getName());
        int oldHookType = hookType;
        hookType = newHookType;
        // Leaving types 5, 6, 7 or 9 for any other type resets the scaler to 1.0. Moving between
        // two of those types, such as 5 to 9, leaves it unchanged.
        if ((oldHookType == 5
                || oldHookType == 6
                || oldHookType == 7
                || oldHookType == 9)
                && newHookType != 5
                && newHookType != 6
                && newHookType != 7
                && newHookType != 9
                && timeScaler != null) {
            timeScaler.setSpeed(1.0f, false);
        }
        // The JSB path reapplies the current scale only if speed is on, and never loads the native
        // library.
        if (hookType == 8) {
            ToolkitLog.logInfo("SpeedEngine", reason + " use Cocos Creator JSB hook, no native install required");
            if (speedEnabled) {
                JsbSpeedHook.instance.setSpeed(speedScale, true);
            }
            return;
        }
        SpeedNative speedNative = SpeedNative.getInstance();
        // Everything below needs the native library. If loading fails, nothing is installed, and
        // an error is logged only when debug is on.
        if (speedNative.loadLibrary()) {
            String resolvedLibPath = null;
            boolean htmlOrWebViewHook = isHtmlOrWebViewHook(hookType);
            // Web types install without a library path.
            if (htmlOrWebViewHook) {
                ToolkitLog.logInfo("SpeedEngine", reason + " H5 hook prepared result=" + speedNative.installHook(hookType)
                        + ", hookType=" + hookType
                        + ", libPath=not_required_for_context_api");
                return;
            }
            if (hookType == 9) {
                ToolkitLog.logInfo("SpeedEngine", reason + " installHook result=" + speedNative.installHook(hookType)
                        + ", hookType=" + hookType
                        + ", libPath=not_required_for_context_api");
                return;
            }
            // The path depends on the type: libmono.so for 3, libil2cpp.so for 4 and 2, and for 1
            // the first existing of the three cocos libraries in listed order. Type 0 resolves
            // nothing here.
            try {
                File libDir = new File(activity.getApplicationInfo().nativeLibraryDir);
                if (libDir.exists()) {
                    if (hookType == 3) {
                        File monoLib = new File(libDir, "libmono.so");
                        if (monoLib.exists()) {
                            resolvedLibPath = monoLib.getAbsolutePath();
                            ToolkitLog.logInfo("SpeedEngine", "resolveLibPath unity_mono=" + resolvedLibPath);
                        }
                    } else if (hookType == 4 || hookType == 2) {
                        File il2cppLib = new File(libDir, "libil2cpp.so");
                        if (il2cppLib.exists()) {
                            resolvedLibPath = il2cppLib.getAbsolutePath();
                            ToolkitLog.logInfo("SpeedEngine", "resolveLibPath unity_il2cpp=" + resolvedLibPath);
                        } else {
                            ToolkitLog.logWarn("SpeedEngine", "resolveLibPath unity missing libil2cpp.so in " + libDir.getAbsolutePath());
                        }
                    } else if (hookType == 1) {
                        String[] libNames = new String[]{"libcocos2dlua.so", "libcocos2dcpp.so", "libcocos2d.so"};
                        for (String libName : libNames) {
                            File cocosLib = new File(libDir, libName);
                            if (cocosLib.exists()) {
                                resolvedLibPath = cocosLib.getAbsolutePath();
                                ToolkitLog.logInfo("SpeedEngine", "resolveLibPath cocos=" + resolvedLibPath);
                                break;
                            }
                        }
                        if (resolvedLibPath == null) {
                            ToolkitLog.logWarn("SpeedEngine", "resolveLibPath cocos missing cocos so in " + libDir.getAbsolutePath());
                        }
                    }
                }
            } catch (Throwable t) {
                ToolkitLog.logWarnWithError("SpeedEngine", "resolveLibPath failed", t);
            }
            // Any type left without a path, including 0 or one whose library is missing, uses the
            // system libc path.
            if (resolvedLibPath == null) {
                ToolkitLog.logInfo("SpeedEngine", "resolveLibPath default libc");
                resolvedLibPath = "/system/lib/libc.so";
            }
            ToolkitLog.logInfo("SpeedEngine", reason + " resolveLibPath=" + resolvedLibPath);
            // The path is set on the shared SpeedNative before installHook is called.
            speedNative.setLibPath(resolvedLibPath);
            ToolkitLog.logInfo("SpeedEngine", reason + " installHook result=" + speedNative.installHook(hookType)
                    + ", hookType=" + hookType);
        } else if (ToolkitLog.debugEnabled) {
            Log.e("SpeedEngine", "[Toolkit] " + reason + " loadLibrary failed");
        }
    }

    /**
     * Does nothing unless hookType is 5, 6, 7 or 9, and the scaler is created on first use.
     */
    public void applySpeed(float scale, boolean enabled) {
        if (!isHtmlOrWebViewHook(hookType) && hookType != 9) {
            return;
        }
        if (timeScaler == null) {
            timeScaler = new TimeScaler();
        }
        timeScaler.setSpeed(scale, enabled);
    }

    /**
     * Excludes type 9; callers that also handle global native time test it separately.
     */
    private static boolean isHtmlOrWebViewHook(int type) {
        return type == 5
                || type == 6
                || type == 7;
    }
}
