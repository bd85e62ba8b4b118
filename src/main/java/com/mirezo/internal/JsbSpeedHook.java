/*
 * Pushes a game-speed multiplier from Java into a Cocos JavaScript VM and keeps reapplying it.
 * setSpeed cleans the value, stores speed and enabled, calls applySpeed once, queues four delayed
 * retries that only the newest batch may run, and restarts the 2-second JsbTicker while enabled.
 * applySpeed copies the current state into a Runnable that calls evalSpeed. It runs that Runnable
 * through CocosHelper.runOnGameThread, or else a runOnGLThread method found on the activity, or
 * else directly on the calling thread. evalSpeed finds a JavaScript bridge by reflection and
 * evaluates the script from buildScript. That script installs wrappers that are safe to install
 * again and runs its own 500 ms reapply timer.
 */
package com.mirezo.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mirezo.core.ToolkitInit;

import java.lang.reflect.Method;

/**
 * JsbSpeedHook - Cocos Creator JSB engine speed controller.
 *
 * Injects a JavaScript snippet into the Cocos Creator JSB VM to override
 * cc.director.getScheduler().setTimeScale() and related timing APIs.
 * Retries with increasing delays after each change.
 */
public final class JsbSpeedHook {

    /**
     * Shared singleton; the handler, the ticker and the retry lambdas all act on this one object's
     * fields.
     */
    public static final JsbSpeedHook instance = new JsbSpeedHook();

    /**
     * Bound to the main looper, so retries and ticker runs call applySpeed on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The ticker reads this hook's enabled flag and reposts itself on this handler; setSpeed
     * removes pending posts of it before posting again, so repeated calls do not stack ticker
     * chains.
     */
    public final JsbTicker ticker = new JsbTicker(this);

    /**
     * Read only while enabled; setSpeed keeps it positive and finite.
     */
    public float speed = 1.0f;
    public boolean enabled = false;
    /**
     * Bumped by every scheduleRetries call; a retry runs only while its captured value still
     * equals this field.
     */
    public int generation = 0;

    // Apply speed on the Cocos game thread
    public final void applySpeed() {
        Context activity = ToolkitInit.getTopActivity();
        if (activity == null) {
            ToolkitLog.logWarn("CocosCreatorJsbHook",
                    "apply skipped: top activity null");
            return;
        }

        // Copy the fields now so the queued Runnable uses the values from this call; when disabled
        // it sends 1.0, so the game runs at normal speed.
        boolean enableLocal = enabled;
        float speedLocal = enableLocal ? speed : 1.0f;
        Runnable cmd = () -> evalSpeed(speedLocal, enableLocal);

        try {
            Class<?> helperClass = null;
            ClassLoader loader = activity.getClassLoader();
            try {
                // Looked up through the activity's class loader; a missing class just leaves
                // helperClass null, so the code moves on to the runOnGLThread path.
                helperClass = Class.forName(
                        "com.cocos.lib.CocosHelper", true, loader);
            } catch (ClassNotFoundException ignored) {
            }

            if (helperClass != null) {
                Method m = helperClass.getMethod(
                        "runOnGameThread", Runnable.class);
                // Static method, so the receiver is null; returning here keeps the command from
                // being dispatched a second time.
                m.invoke(null, cmd);
                return;
            }
        } catch (Throwable t) {
            ToolkitLog.logWarnWithError("CocosCreatorJsbHook",
                    "CocosHelper.runOnGameThread failed, fallback activity", t);
        }

        try {
            Class<?> cls = activity.getClass();
            Method target = null;
            // getDeclaredMethod sees only one class, so the loop climbs superclasses until it
            // finds the method or runs past Object; setAccessible lets a non-public declaration be
            // called.
            while (cls != null) {
                try {
                    Method m = cls.getDeclaredMethod("runOnGLThread", Runnable.class);
                    m.setAccessible(true);
                    target = m;
                    break;
                } catch (NoSuchMethodException ignored) {
                    cls = cls.getSuperclass();
                }
            }

            if (target != null) {
                target.invoke(activity, cmd);
                return;
            }
        } catch (Throwable t2) {
            ToolkitLog.logWarnWithError("CocosCreatorJsbHook",
                    "runOnGLThread failed, fallback direct eval", t2);
        }

        // Last resort: the script is evaluated on whatever thread called applySpeed, which is the
        // main thread for retries and ticks.
        cmd.run();
    }

    public final void setSpeed(float value, boolean enable) {
        // NaN, infinities, zero and negatives all become 1.0, but enable is kept as given; for
        // example setSpeed(-2f, true) stores speed 1.0 with enabled true.
        speed = (value > 0f && !Float.isNaN(value) && !Float.isInfinite(value))
                ? value : 1.0f;
        enabled = enable;

        // Applied at once, then again at 200, 800, 1600 and 3000 ms, because the script may have
        // no effect until the engine objects exist.
        applySpeed();
        scheduleRetries();

        // The first tick comes 2 s after this call; when disabled, no ticker stays pending.
        handler.removeCallbacks(ticker);
        if (enabled) {
            handler.postDelayed(ticker, 2000L);
        }
    }

    // Evaluate speed script inside the JSB VM via reflection
    private void evalSpeed(float speed, boolean enabled) {
        // Looked up again because this may run later on the game thread, after the top activity
        // has changed.
        Context activity = ToolkitInit.getTopActivity();
        if (activity == null) {
            ToolkitLog.logWarn("CocosCreatorJsbHook",
                    "eval skipped: top activity null");
            return;
        }

        try {
            ClassLoader loader = activity.getClassLoader();
            Class<?> bridge = null;
            // creatorBridge stays true only when the com.cocos.lib bridge is found; it becomes
            // buildScript's modernCreator argument, which decides whether the global delta-time
            // wrapping is tried.
            boolean creatorBridge = true;
            try {
                bridge = Class.forName(
                        "com.cocos.lib.CocosJavascriptJavaBridge", true, loader);
            } catch (ClassNotFoundException ignored) {
                creatorBridge = false;
            }

            if (bridge == null) {
                try {
                    bridge = Class.forName(
                            "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge",
                            true, loader);
                } catch (ClassNotFoundException ignored) {
                }
            }

            if (bridge == null) {
                ToolkitLog.logWarn("CocosCreatorJsbHook",
                        "eval skipped: no compatible JSB bridge");
                return;
            }

            // evalString is called as a static method with a null receiver; its return value is
            // only logged.
            Method evalMethod = bridge.getMethod("evalString", String.class);
            String script = buildScript(speed, enabled, creatorBridge);
            Object ret = evalMethod.invoke(null, script);

            ToolkitLog.logInfo("CocosCreatorJsbHook",
                    "eval bridge=" + bridge.getName() + ", speed=" + this.speed
                    + ", enabled=" + this.enabled + ", ret=" + ret);
        } catch (Throwable t) {
            // Reflection failures, including exceptions thrown inside evalString, are logged and
            // swallowed, so a caller never sees them.
            ToolkitLog.logWarnWithError("CocosCreatorJsbHook", "eval failed", t);
        }
    }

    // Build the JavaScript source that overrides scheduler timing
    public static String buildScript(float speed, boolean enabled,
                                     boolean modernCreator) {
        // Builds the script text without side effects; Float.toString turns 2f into "2.0". The
        // script stores its settings on the global root R, and speed() reads them at every call,
        // returning 1 when disabled or when the value is not finite or not positive. Wrappers are
        // stored under __toolkit* properties, so rerunning the script does not wrap twice;
        // existing wrappers pick up new values through speed().
        String modernArg = modernCreator ? "true" : "false";
        // With speed 2 and a non-modern bridge whose director has calculateDeltaTime, that method
        // is wrapped so a _deltaTime of 0.016 becomes 0.032, and the strategy is
        // creator2_director_dt. With modernCreator, cc.game._calculateDT or director.tick is
        // scaled instead, and the scheduler time scales are set to 1 to avoid scaling twice.
        // Otherwise scheduler, action manager, globalGameTimeScale, dragonBones and sp time scales
        // get the speed. When cc is not global, System.import('cc') is started once at a time and
        // its module is cached. Any old interval is cleared, and a 500 ms interval is started only
        // while enabled.
        return "(function(){"
                + "try{"
                + "var R=typeof globalThis!=='undefined'?globalThis:"
                + "(typeof window!=='undefined'?window:this);"
                + "R.__toolkitSpeed=" + Float.toString(speed) + ";"
                + "R.__toolkitSpeedEnabled=" + (enabled ? "true" : "false") + ";"
                + "R.__toolkitModernCreator=" + modernArg + ";"
                + "function speed(){var v=R.__toolkitSpeedEnabled?R.__toolkitSpeed:1;"
                + "return !isFinite(v)||v<=0?1:v;}"
                + "function installCreator2Dt(d){"
                + "if(typeof d.calculateDeltaTime!=='function'||"
                + "typeof d.getDeltaTime!=='function'||"
                + "typeof d._deltaTime!=='number')return false;"
                + "if(d.calculateDeltaTime!==d.__toolkitCreator2CalculateDT){"
                + "var original=d.calculateDeltaTime;"
                + "var wrapped=function(){"
                + "var result=original.apply(this,arguments);"
                + "this._deltaTime*=speed();return result;};"
                + "d.calculateDeltaTime=wrapped;"
                + "if(d.calculateDeltaTime!==wrapped)return false;"
                + "d.__toolkitCreator2CalculateDT=wrapped;}return true;}"
                + "function installGlobalDt(cc){"
                + "try{"
                + "if(!R.__toolkitModernCreator||!cc)return false;"
                + "var g=cc.game;"
                + "if(g&&typeof g._calculateDT==='function'){"
                + "if(!g.__toolkitOriginalCalculateDT)g.__toolkitOriginalCalculateDT=g._calculateDT;"
                + "if(!g.__toolkitCalculateDTWrapper){"
                + "g.__toolkitCalculateDTWrapper=function(t){"
                + "var dt=g.__toolkitOriginalCalculateDT.call(this,t)*speed();"
                + "if(this&&typeof this==='object')this._deltaTime=dt;return dt;};"
                + "}"
                + "if(g._calculateDT!==g.__toolkitCalculateDTWrapper)g._calculateDT=g.__toolkitCalculateDTWrapper;"
                + "return true;}"
                + "var d=cc.director;"
                + "if(d&&typeof d.tick==='function'){"
                + "if(!d.__toolkitOriginalTick)d.__toolkitOriginalTick=d.tick;"
                + "if(!d.__toolkitTickWrapper){"
                + "d.__toolkitTickWrapper=function(dt){return d.__toolkitOriginalTick.call(this,dt*speed());};"
                + "}"
                + "if(d.tick!==d.__toolkitTickWrapper)d.tick=d.__toolkitTickWrapper;"
                + "return true;}"
                + "return false;"
                + "}catch(_e){return false;}}"
                + "function applyCc(cc){try{"
                + "var sp=speed();"
                + "if(!cc||!cc.director)return false;"
                + "var d=cc.director;"
                + "var creator2Dt=!R.__toolkitModernCreator&&installCreator2Dt(d);"
                + "var globalDt=creator2Dt||installGlobalDt(cc);"
                + "if(!creator2Dt){"
                + "var sch=d.getScheduler&&d.getScheduler();"
                + "if(sch&&sch.setTimeScale)sch.setTimeScale(globalDt?1:sp);"
                + "var am=d.getActionManager&&d.getActionManager();"
                + "var as=am&&am.getScheduler&&am.getScheduler();"
                + "if(as&&as.setTimeScale)as.setTimeScale(globalDt?1:sp);"
                + "}"
                + "if(!globalDt){"
                + "if(typeof d.globalGameTimeScale==='number')d.globalGameTimeScale=sp;"
                + "if(d._globalGameTimeScale!==undefined)d._globalGameTimeScale=sp;"
                + "if(R.dragonBones&&typeof R.dragonBones.timeScale==='number')R.dragonBones.timeScale=sp;"
                + "if(R.sp&&typeof R.sp.timeScale==='number')R.sp.timeScale=sp;}"
                + "var strategy=creator2Dt?'creator2_director_dt':(globalDt?'creator3_global_dt':'creator2_scheduler');"
                + "if(R.__toolkitSpeedStrategy!==strategy){"
                + "R.__toolkitSpeedStrategy=strategy;"
                + "try{console.log('[Toolkit] cocos strategy='+strategy);}catch(_log){}}"
                + "return true;"
                + "}catch(e){return false;}}"
                + "function apply(){try{"
                + "var cc=R.__toolkitCc||R.cc;"
                + "if(cc)return applyCc(cc);"
                + "var S=R.System||(typeof System!=='undefined'?System:null);"
                + "if(S&&typeof S.import==='function'&&!R.__toolkitCcLoading){"
                + "R.__toolkitCcLoading=true;"
                + "S.import('cc').then(function(mod){"
                + "R.__toolkitCc=mod;R.__toolkitCcLoading=false;"
                + "applyCc(mod);"
                + "},function(){R.__toolkitCcLoading=false;});}"
                + "return false;"
                + "}catch(_e){return false;}}"
                + "R.__toolkitApplySpeed=apply;"
                + "apply();"
                + "if(R.__toolkitSpeedTimer)clearInterval(R.__toolkitSpeedTimer);"
                + "if(R.__toolkitSpeedEnabled){"
                + "R.__toolkitSpeedTimer=setInterval(function(){"
                + "try{if(!R.__toolkitSpeedEnabled){"
                + "clearInterval(R.__toolkitSpeedTimer);"
                + "R.__toolkitSpeedTimer=0;return;}apply();"
                + "}catch(_e){}},500);}"
                + "}catch(e){}"
                + "})();";
    }

    // Staggered retries; only the latest generation re-applies
    public final void scheduleRetries() {
        // Incremented before the activity check, so even a call that returns early cancels earlier
        // batches; for example, calls 100 ms apart give generations 1 and 2, and batch 1's
        // callbacks then find 2 and do nothing.
        final int gen = ++generation;
        Context activity = ToolkitInit.getTopActivity();
        if (activity == null) {
            return;
        }

        // Each delay counts from this call, not from the previous retry.
        for (int delay : new int[]{200, 800, 1600, 3000}) {
            handler.postDelayed(() -> {
                if (gen == generation) {
                    applySpeed();
                }
            }, delay);
        }
    }
}
