/*
 * Converts dp to pixels and builds the warm-toned drawables, labels, buttons, dividers and seek
 * bar tints used by the ball's menu and the panels. The three colour constants are also read by
 * BallView, IconButtons and MarkerPanel. Each builder returns a new view or drawable, so a caller
 * can restyle one without touching another.
 */
package com.mirezo.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sizes and the warm look shared by the ball's menu and the panels.
 */
public final class DimenUtil {
    /**
     * TEXT colours labels and icons. ACCENT fills, outlines and tints. RUNNING marks the run
     * button while the click loop runs.
     */
    public static final int TEXT = 0xFF58371F, ACCENT = 0xFFE5AD38, RUNNING = 0xFFB85266;

    private DimenUtil() {}

    public static int dp(float dp, Context context) {
        // applyDimension multiplies by the display density, and the product is rounded to the
        // nearest pixel. For example, at density 2.75, 8dp gives 22 px and 1dp gives 2.75, which
        // rounds to 3.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static GradientDrawable createPanelBackground(Context context) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xF7FFF8E7);
        // The corner radius is read from FloatingBallController.panelRadius, so every panel built
        // here shares the same rounding.
        bg.setCornerRadius(dp(FloatingBallController.panelRadius, context));
        bg.setStroke(dp(1f, context), 0xFFE9B74D);
        return bg;
    }

    public static TextView createLabel(Context context, String text, float sp) {
        TextView label = new TextView(context);
        label.setText(text);
        // setTextSize(float) takes sp, which also follows the user's font scale.
        label.setTextSize(sp);
        label.setTextColor(TEXT);
        return label;
    }

    public static void addDivider(LinearLayout parent) {
        View line = new View(parent.getContext());
        line.setBackgroundColor(0x55E5AD38);
        // A full-width rule 1dp tall.
        parent.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1f, parent.getContext())));
    }

    /** bold: the label in bold type. */
    public static Button createButton(Context context, String text, boolean bold) {
        Button button = new Button(context);
        button.setText(text);
        // Keeps the label as written instead of letting the theme upper-case it.
        button.setAllCaps(false);
        button.setTextColor(TEXT);
        button.setTypeface(null, bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        // This replaces the platform button background, and with it the platform pressed look: no
        // fill, no outline, 8dp corners.
        button.setBackground(buttonBackground(context, false, false, 0));
        return button;
    }

    public static GradientDrawable createToggleBackground(boolean accelerating, Context context) {
        // An outlined button whose fill depends on whether the loop is running.
        return buttonBackground(context, true, false, accelerating ? 0xFFFBE1E6 : 0xFFFFE9AC);
    }

    /** Puts the named icon before the label; 20dp icon plus a 10dp gap. */
    public static void setButtonIcon(Button button, String icon, int color) {
        IconButtons drawable = new IconButtons(button.getContext(), icon, color, 20);
        // setCompoundDrawables uses the bounds as given, so they are set here to the icon's pixel
        // size.
        drawable.setBounds(0, 0, drawable.size, drawable.size);
        button.setCompoundDrawables(drawable, null, null, null);
        button.setCompoundDrawablePadding(dp(10f, button.getContext()));
    }

    public static void styleSeekBar(SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ACCENT);
        // The progress track and the thumb get the same tint.
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    /** stroked: an accent outline; round: a pill instead of 8dp corners; fillColor 0 for none. */
    public static GradientDrawable buttonBackground(Context context, boolean stroked, boolean round, int fillColor) {
        GradientDrawable bg = new GradientDrawable();
        // A fill of 0 is fully transparent, so only the outline shows, if there is one.
        bg.setColor(fillColor);
        // A radius of at least half the height rounds the ends fully; 100dp does that for any
        // button up to 200dp tall.
        bg.setCornerRadius(dp(round ? 100f : 8f, context));
        if (stroked) bg.setStroke(dp(1f, context), ACCENT);
        return bg;
    }
}
