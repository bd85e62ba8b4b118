/*
 * Builds the speed-up overlay panel where the user picks a speed and starts or stops acceleration.
 * The constructor clamps the maximum, seeds the coarse and fine sliders from any speed SpeedEngine
 * is already running, then builds the views. Each slider gets a SpeedSeekListener holding this
 * panel and a fine-tune flag. updateSpeedLabels recomputes currentSpeed as baseSpeed plus
 * fineTuneOffset and, while acceleration is on, pushes it to the hook chosen by engine.hookType.
 * The toggle button flips accelerating, re-detects the hook from the top Activity, then starts
 * that hook or calls stopSpeed.
 */
package com.mirezo.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirezo.core.ToolkitInit;
import com.mirezo.speed.SpeedNative;

/**
 * 加速控制面板：倍速 + 微调滑块、开关按钮和状态显示。
 */
public final class SpeedPanel extends LinearLayout {
    /**
     * Upper bound for currentSpeed and for the range of the coarse slider.
     */
    public final float maxSpeed;
    public float baseSpeed      = 1.0f;
    public float fineTuneOffset = 0f;
    public float currentSpeed   = 1.0f;

    public TextView speedText;
    public TextView speedDetail;
    public TextView fineTuneText;
    public TextView statusText;
    public Button   toggleButton;

    public boolean accelerating = false;
    public Runnable closeListener;

    public SpeedPanel(float maxSpeed, Context context) {
        super(context);
        // A NaN or infinite limit falls back to 10; any other value is raised to at least 0.5, so
        // 0.2 becomes 0.5 and 16 stays 16.
        this.maxSpeed = (Float.isNaN(maxSpeed) || Float.isInfinite(maxSpeed)) ? 10f : Math.max(0.5f, maxSpeed);
        // Starts at 1× unless the limit is lower, e.g. a limit of 0.5 gives a base of 0.5.
        baseSpeed = Math.min(1f, this.maxSpeed);

        setOrientation(VERTICAL);
        setPadding(toPixels(12f), toPixels(6f), toPixels(12f), toPixels(10f));
        setBackground(DimenUtil.createPanelBackground(context));

        // When the engine is already running, its speed is split into a 0.5-step base and a
        // remainder. For example, 2.37 gives floor(4.74)/2 = 2.0 with an offset of 0.37. A speed
        // of 0.3 gives a base of 0.5 and an offset of max(0, -0.2) = 0.
        accelerating = SpeedEngine.getInstance().isSpeedEnabled();
        if (accelerating) {
            float current = Math.min(this.maxSpeed, SpeedEngine.getInstance().getSpeedScale());
            baseSpeed = Math.max(0.5f, (float) Math.floor(current * 2f) / 2f);
            fineTuneOffset = Math.max(0f, Math.min(0.99f, current - baseSpeed));
        }

        // Runs last because buildUi reads baseSpeed and fineTuneOffset for the sliders' starting
        // positions.
        buildUi(context);
    }

    public void setOnCloseListener(Runnable listener) {
        this.closeListener = listener;
    }

    /**
     * Converts dp to pixels using this view's context through DimenUtil.
     */
    public final int toPixels(float dp) {
        return DimenUtil.dp(dp, getContext());
    }

    /**
     * Adds the views top to bottom: header, speed line, coarse row, fine-tune label and row,
     * toggle button, status line and warning. It ends by filling the labels without touching the
     * engine.
     */
    public final void buildUi(Context context) {
        // ── 顶栏 ──
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = DimenUtil.createLabel(context, "加速器", 15f);
        title.setTypeface(null, Typeface.BOLD);

        IconButtons.IconButton backBtn = new IconButtons.IconButton(context, "left", "返回工具菜单");
        backBtn.setOnClickListener(v -> {
            if (closeListener != null) closeListener.run();
        });

        header.addView(backBtn, new LayoutParams(DimenUtil.dp(32f, getContext()), DimenUtil.dp(32f, getContext())));
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, DimenUtil.dp(38f, getContext()), 1f));
        // An empty 32dp view matches the back button's width so the weighted title stays centred.
        header.addView(new View(context), new LayoutParams(DimenUtil.dp(32f, getContext()), DimenUtil.dp(32f, getContext())));
        addView(header);
        DimenUtil.addDivider(this);

        // ── 速度显示 ──
        speedText = DimenUtil.createLabel(context, "", 15f);
        speedDetail   = DimenUtil.createLabel(context, "", 13f);

        LayoutParams sdParams = new LayoutParams(-1, -2);
        sdParams.topMargin = DimenUtil.dp(9f, getContext());
        addView(speedDetail, sdParams);

        // ── 速度主调节（×倍率）──
        int baseProgress = Math.max(0, Math.round(baseSpeed * 2f) - 1);
        // With a limit of 10 this is 19, so the top step is 10×. A limit of 2.7 gives floor(5.4) -
        // 1 = 4, so the top step is 2.5×.
        int speedMax = Math.max(0, (int) Math.floor(maxSpeed * 2f) - 1);
        addSeekRow(context, "倍速", speedMax, baseProgress, false);

        // ── 微调——在当前倍率基础上做小范围增量调整 ──
        fineTuneText = DimenUtil.createLabel(context, "", 13f);
        LayoutParams ftParams = new LayoutParams(-1, -2);
        ftParams.topMargin = DimenUtil.dp(5f, getContext());
        addView(fineTuneText, ftParams);
        // The fine slider runs from 0 to 99 in hundredths, so an offset of 0.37 starts at 37.
        addSeekRow(context, "微调",  99, Math.round(fineTuneOffset * 100f), true);

        // ── 开关按钮 ──
        toggleButton = DimenUtil.createButton(context, "", false);
        // Recomputes the padding on every layout pass, because the button's width and text both
        // change.
        toggleButton.addOnLayoutChangeListener(this::adjustButtonPadding);
        toggleButton.setOnClickListener(this::onToggleClicked);
        LayoutParams btnParams = new LayoutParams(-1, DimenUtil.dp(42f, getContext()));
        btnParams.topMargin = DimenUtil.dp(8f, getContext());
        addView(toggleButton, btnParams);

        // ── 状态区 ──
        statusText = DimenUtil.createLabel(context, "", 12f);
        statusText.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams stParams = new LayoutParams(-1, -2);
        stParams.topMargin = DimenUtil.dp(6f, getContext());
        addView(statusText, stParams);

        // ── 风险警告区 ──
        TextView warning = DimenUtil.createLabel(context,
                "⚠ 本加速建议对单机游戏使用\n" +
                "其他游戏会有违反游戏规则的风险，\n" +
                "请玩家自行承担结果",
                11f);
        warning.setContentDescription("加速使用警告");
        warning.setTextColor(0xFF78430D);
        warning.setLineSpacing(DimenUtil.dp(3f, getContext()), 1f);
        warning.setPadding(DimenUtil.dp(9f, getContext()), DimenUtil.dp(8f, getContext()),
                DimenUtil.dp(9f, getContext()), DimenUtil.dp(8f, getContext()));
        GradientDrawable warningBg = new GradientDrawable();
        warningBg.setColor(0xE6FFF0C1);
        warningBg.setCornerRadius(DimenUtil.dp(10f, getContext()));
        warningBg.setStroke(DimenUtil.dp(1f, getContext()), 0xFFE9B74D);
        warning.setBackground(warningBg);
        LayoutParams warningParams = new LayoutParams(-1, -2);
        warningParams.topMargin = DimenUtil.dp(8f, getContext());
        addView(warning, warningParams);

        // Passes false so the first fill only updates the text and never pushes a speed to the
        // engine.
        updateSpeedLabels(false);
    }

    // ── 按钮内边距适配（为icon让出空间） ──

    private void adjustButtonPadding(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Centres the text plus a 30dp icon allowance, with at least 10dp on each side. For
        // example, a 300px button with 120px of text and a 90px gap gives (300 - 210) / 2 = 45.
        float textWidth = toggleButton.getPaint().measureText(toggleButton.getText().toString());
        int iconGap     = DimenUtil.dp(30f, getContext()); // 图标 + 间距
        int contentWidth = Math.round(textWidth) + iconGap;
        int padding     = Math.max(DimenUtil.dp(10f, getContext()), (toggleButton.getWidth() - contentWidth) / 2);
        // setPadding triggers another layout, so skipping it when nothing changed stops the
        // listener from re-firing.
        if (toggleButton.getPaddingLeft() != padding) {
            toggleButton.setPadding(padding, DimenUtil.dp(5f, getContext()), padding, DimenUtil.dp(5f, getContext()));
        }
    }

    // ── 速度标签更新 ──

    public final void updateSpeedLabels(boolean apply) {
        // The sum is capped at the limit, so a base of 10 plus 0.5 with a maximum of 10 yields 10.
        currentSpeed = Math.min(baseSpeed + fineTuneOffset, maxSpeed);
        // 格式2位小数
        speedText.setText(String.format(java.util.Locale.US, "%.2f×", currentSpeed));
        // 速度值 = 当前生效的加速倍率
        speedDetail.setText("速度  " + String.format(java.util.Locale.US, "%.2f×", currentSpeed));

        if (fineTuneText != null) {
            fineTuneText.setText("微调  +" + String.format(java.util.Locale.US, "%.2f×", fineTuneOffset));
        }

        // Refreshes the button as well, so the status line shows the new speed.
        refreshToggleButton();

        // 速度变化时实时更新引擎（只在加速中时生效）
        if (apply && accelerating) {
            SpeedEngine engine = SpeedEngine.getInstance();
            float speed = currentSpeed;
            ToolkitLog.logInfo("SpeedEngine", "setSpeed speed=" + speed + ", accelerating=" + engine.speedEnabled
                    + ", hookType=" + engine.hookType);
            // The scale is stored even when the engine reports speedEnabled false.
            engine.speedScale = speed;
            if (engine.speedEnabled) {
                int hookType = engine.hookType;
                // Picks the speed path from hookType: 8 uses the JSB hook, 1 the Lua hook plus a
                // queued native speed, 5 to 7 the engine plus a queued native speed, 9 a queued
                // native speed plus the engine, and any other value sets the native speed directly
                // before the engine.
                if (hookType == 8) {
                    JsbSpeedHook.instance.setSpeed(speed, true);
                } else if (hookType == 1) {
                    // Creates the Lua hook on first use.
                    if (LuaSpeedHook.instance == null) {
                        LuaSpeedHook.instance = new LuaSpeedHook();
                    }
                    LuaSpeedHook.instance.setSpeed(speed, true);
                    SpeedNative.getInstance().queueTimeSpeed(speed);
                } else if (hookType == 5 || hookType == 6 || hookType == 7) {
                    engine.applySpeed(speed, true);
                    SpeedNative.getInstance().queueTimeSpeed(speed);
                    ToolkitLog.logInfo("SpeedEngine",
                            "H5 speed updated immediately, native fallback queued type=" + engine.hookType);
                } else if (hookType != 9) {
                    SpeedNative.getInstance().setSpeed(speed);
                    engine.applySpeed(speed, true);
                } else {
                    SpeedNative.getInstance().queueTimeSpeed(speed);
                    engine.applySpeed(speed, true);
                    ToolkitLog.logInfo("SpeedEngine",
                            "global native time speed queued with WebView lifecycle fallback");
                }
            }
        }
    }

    public final void refreshToggleButton() {
        // Returns early when called before buildUi has created the button.
        if (toggleButton == null) return;
        toggleButton.setText(accelerating ? "停止加速" : "开始加速");
        toggleButton.setBackground(DimenUtil.createToggleBackground(accelerating, getContext()));
        toggleButton.setTextColor(accelerating ? DimenUtil.RUNNING : DimenUtil.TEXT);
        DimenUtil.setButtonIcon(toggleButton, accelerating ? "stop" : "play", accelerating ? DimenUtil.RUNNING : DimenUtil.TEXT);

        // Shows the speed with two decimals, for example "●  加速中 · 2.37×".
        statusText.setText(
                accelerating ? "●  加速中 · " + String.format(java.util.Locale.US, "%.2f×", currentSpeed): "未加速");
        statusText.setTextColor(accelerating ? 0xFFA56B1C : 0xFF96765B);
    }

    // ── 速度滑块行构建（两端 +/- 图标按钮） ──

    public final void addSeekRow(Context context, String label, int max,
                            int progress, boolean isFineTune) {
        // The minus and plus buttons move progress by one step, clamped to the range 0 to max. A
        // programmatic setProgress also notifies the SeekBar listener, so the buttons follow the
        // same path as dragging.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);

        View minusBtn = new IconButtons.IconButton(context, "minus", label + "减少");
        View plusBtn = new IconButtons.IconButton(context, "plus", label + "增加");

        SeekBar seek = new SeekBar(context);
        seek.setContentDescription(label);
        seek.setMax(max);
        // Progress is set before the listener is attached, so the initial value triggers no
        // callback.
        seek.setProgress(progress);
        DimenUtil.styleSeekBar(seek);
        seek.setOnSeekBarChangeListener(new SpeedSeekListener(this,isFineTune));
        minusBtn.setOnClickListener(v -> seek.setProgress(Math.max(0, seek.getProgress() - 1)));
        plusBtn.setOnClickListener(v -> seek.setProgress(Math.min(seek.getMax(), seek.getProgress() + 1)));

        row.addView(minusBtn, new LayoutParams(DimenUtil.dp(34f, getContext()), DimenUtil.dp(34f, getContext())));
        row.addView(seek, new LayoutParams(0, DimenUtil.dp(38f, getContext()), 1f));
        row.addView(plusBtn, new LayoutParams(DimenUtil.dp(34f, getContext()), DimenUtil.dp(34f, getContext())));
        addView(row, new LayoutParams(-1, DimenUtil.dp(38f, getContext())));
    }

    // ── 开关加速 ──

    /**
     * 开关按钮点击：开始加速时按当前 hook 类型下发速度，停止时调用 SpeedEngine。
     */
    private void onToggleClicked(View v) {
        // 点击时做一次轻量按压反馈，让用户明确知道按钮已生效。
        toggleButton.animate().cancel();
        toggleButton.setScaleX(0.94f);
        toggleButton.setScaleY(0.94f);
        toggleButton.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        // Flips the state first, so the log and the branch below both see the new value.
        accelerating = !accelerating;
        ToolkitLog.logInfo("SpeedPanel", "toggleAcceleration accelerating=" + accelerating + ", speed=" + currentSpeed);
        if (accelerating) {
            SpeedEngine engine = SpeedEngine.getInstance();
            float speed = currentSpeed;
            ToolkitLog.logInfo("SpeedEngine", "startSpeed speed=" + speed + ", hookType=" + engine.hookType);
            // 按当前顶层 Activity 重新判断 hook 类型
            try {
                Activity topActivity = ToolkitInit.getTopActivity();
                if (topActivity == null) {
                    ToolkitLog.logWarn("SpeedEngine", "refreshHookByTopActivityIfNeeded top activity null");
                } else {
                    int detectedType = SpeedEngine.detectHookType(topActivity);
                    if (detectedType != engine.hookType) {
                        engine.applyHook(topActivity, detectedType, "refreshHookByTopActivityIfNeeded");
                    }
                }
            } catch (Throwable e) {
                ToolkitLog.logWarnWithError("SpeedEngine", "refreshHookByTopActivityIfNeeded failed", e);
            }
            // Stores the scale and the enabled flag before dispatching, so the engine state is set
            // whichever path runs.
            engine.speedScale = speed;
            engine.speedEnabled = true;
            int hookType = engine.hookType;
            if (hookType == 8) {
                JsbSpeedHook.instance.setSpeed(speed, true);
            } else if (hookType == 1) {
                if (LuaSpeedHook.instance == null) {
                    LuaSpeedHook.instance = new LuaSpeedHook();
                }
                LuaSpeedHook.instance.setSpeed(speed, true);
                SpeedNative.getInstance().queueTimeSpeed(speed);
                // Unlike the live update in updateSpeedLabels, each start path also enables native
                // timing, through queueTimeEnabled or setSpeedEnabled.
                SpeedNative.getInstance().queueTimeEnabled(true);
            } else if (hookType == 5 || hookType == 6 || hookType == 7) {
                engine.applySpeed(speed, true);
                SpeedNative.getInstance().queueTimeSpeed(speed);
                SpeedNative.getInstance().queueTimeEnabled(true);
                ToolkitLog.logInfo("SpeedEngine",
                        "H5 speed applied immediately, native fallback queued type=" + engine.hookType);
            } else if (hookType != 9) {
                SpeedNative.getInstance().setSpeed(speed);
                SpeedNative.getInstance().setSpeedEnabled(true);
                engine.applySpeed(speed, true);
            } else {
                SpeedNative.getInstance().queueTimeSpeed(speed);
                SpeedNative.getInstance().queueTimeEnabled(true);
                engine.applySpeed(speed, true);
                ToolkitLog.logInfo("SpeedEngine",
                        "global native time start queued with WebView lifecycle fallback");
            }
        } else {
            // Stopping leaves all hook-specific teardown to SpeedEngine.stopSpeed.
            SpeedEngine.getInstance().stopSpeed();
        }
        // Redraws the button text, icon, colours and status line for the new state.
        refreshToggleButton();
    }

}
