/*
 * Holds runtime settings for the speed overlay, with every feature off by default: speed limits,
 * hook mode, and an icon and colour for each button. isReady reports true only when enabled and
 * ready are both set and at least one of overlay or badge is shown. The fields are public and
 * mutable, so they are set directly rather than through builders.
 */
package com.mirezo.internal;

/** 运行配置，默认关闭。 */
public final class SpeedPanelConfig {
    /**
     * Shared instance. Its fields are not final, so a change made through it is seen by every
     * other user of DEFAULT.
     */
    public static final SpeedPanelConfig DEFAULT = new SpeedPanelConfig();

    public boolean enabled = false;
    public String title = "";
    public boolean showOverlay = false;
    public boolean showBadge = false;
    public boolean ready = false;
    public float maxSpeed = 10f;
    public float speedStep = 0.1f;
    public int fineTuneStep = 0;
    public String mode = "auto";
    public int forceHookType = 0;
    public String playIcon = "⚡";
    public int playColor = 0xE633CC66;
    public String pauseIcon = "⚡";
    public int pauseColor = 0xFF33B366;
    public String touchIcon = "🖱";
    public int touchColor = 0xFF3380E6;
    public String forwardIcon = "▶";
    public int forwardColor = 0xFF33C864;
    public String stopIcon = "⏹";
    public int stopColor = 0xFFE64D4D;
    public String plusIcon = "➕";
    public int plusColor = 0xFF3380E6;
    public String minusIcon = "➖";
    public int minusColor = 0xFF994DE6;
    public String eyeIcon = "👁";
    public int eyeColor = 0xFF4D9999;
    public String hideIcon = "👁";
    public int hideColor = 0xFF4D9999;
    public String closeIcon = "❌";
    public int closeColor = 0xFF808080;
    public String timerIcon = "⏱";
    public int timerColor = 0xFFE6A619;
    public int accentBlue = 0xD933B5FF;
    public int accentGreen = 0xD94DE64D;
    public int accentOrange = 0xD9FF9919;
    public int accentPink = 0xD9E64D99;

    /**
     * For example, enabled and ready with only showBadge set gives true, but it gives false when
     * both display flags are off.
     */
    public final boolean isReady() { return enabled && ready && (showOverlay || showBadge); }
}
