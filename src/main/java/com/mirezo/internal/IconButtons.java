/*
 * A drawable that fills one path, chosen by icon name, and scales it to whatever bounds it is
 * given. The nested IconButton puts such a 14dp icon above a short caption and gives it a pressed
 * background. An unknown name draws nothing. Alpha and colour filter changes go to the one shared
 * paint and trigger a redraw.
 */
package com.mirezo.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Draws a named icon as one solid shape in its colour.
 */
public final class IconButtons extends Drawable {
    public final String icon;
    /**
     * The pixel size, converted once from sizeDp when the drawable is built; it is reported as
     * both the intrinsic width and the intrinsic height.
     */
    public final int size;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconButtons(Context context, String icon, int color, int sizeDp) {
        this.icon = icon;
        this.size = DimenUtil.dp(sizeDp, context);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override public void draw(Canvas canvas) {
        // Every shape is given as fractions of the bounds' width and height, offset by left and
        // top, so a non-square bounds stretches the icon.
        RectF b = new RectF(getBounds());
        float w = b.width(), h = b.height(), l = b.left, t = b.top;
        Path p = new Path();
        switch (icon) {
            // The tip is at 20% of the width and the base at 75%. With 20px bounds at 0,0, the tip
            // is at 4,10 and the base runs from 15,3 to 15,17.
            case "left": tri(p, l + w * 0.2f, t + h / 2, l + w * 0.75f, t + h * 0.15f, l + w * 0.75f, t + h * 0.85f); break;
            case "play": tri(p, l + w * 0.85f, t + h / 2, l + w * 0.2f, t + h * 0.1f, l + w * 0.2f, t + h * 0.9f); break;
            // The apex is at the top centre, and the base spans the bottom edge from 20% to 80% of
            // the width.
            case "rocket": tri(p, l + w / 2, t, l + w * 0.2f, t + h, l + w * 0.8f, t + h); break;
            case "minus": p.addRect(l + w * 0.1f, t + h * 0.4f, l + w * 0.9f, t + h * 0.6f, Path.Direction.CW); break;
            case "plus":
                p.addRect(l + w * 0.1f, t + h * 0.4f, l + w * 0.9f, t + h * 0.6f, Path.Direction.CW);
                p.addRect(l + w * 0.4f, t + h * 0.1f, l + w * 0.6f, t + h * 0.9f, Path.Direction.CW);
                // With WINDING the square where the bars cross stays filled; even-odd filling
                // would cut it out.
                p.setFillType(Path.FillType.WINDING);
                break;
            case "close":
                canvas.save();
                // The canvas is rotated 45 degrees about the centre so the plus shape becomes a
                // cross.
                canvas.rotate(45f, b.centerX(), b.centerY());
                p.addRect(l + w * 0.1f, t + h * 0.42f, l + w * 0.9f, t + h * 0.58f, Path.Direction.CW);
                p.addRect(l + w * 0.42f, t + h * 0.1f, l + w * 0.58f, t + h * 0.9f, Path.Direction.CW);
                canvas.drawPath(p, paint);
                // The restore undoes the rotation before anything else draws on this canvas, and
                // the early return skips the shared drawPath below.
                canvas.restore();
                return;
            case "stop": p.addRoundRect(l + w * 0.2f, t + h * 0.2f, l + w * 0.8f, t + h * 0.8f, w * 0.08f, w * 0.08f, Path.Direction.CW); break;
            // A disc whose radius is 40% of the width, centred in the bounds.
            case "pointer": p.addCircle(b.centerX(), b.centerY(), w * 0.4f, Path.Direction.CW); break;
            case "eye-off": p.addOval(l, t + h * 0.25f, l + w, t + h * 0.75f, Path.Direction.CW); break;
            // An unknown name leaves the canvas untouched.
            default: return;
        }
        canvas.drawPath(p, paint);
    }

    private static void tri(Path p, float x1, float y1, float x2, float y2, float x3, float y3) {
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        p.lineTo(x3, y3);
        p.close();
    }

    @Override public int getIntrinsicWidth() { return size; }
    @Override public int getIntrinsicHeight() { return size; }
    /**
     * Alpha is applied through the paint, and invalidateSelf asks whatever holds the drawable to
     * redraw it.
     */
    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); invalidateSelf(); }
    /**
     * The drawable reports TRANSLUCENT because only the shape is painted and the rest of its
     * bounds stays clear.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    /**
     * A small square button: the icon above a short word, with a pressed state.
     */
    public static class IconButton extends TextView {
        public IconButton(Context context, String icon, String contentDescription) {
            super(context);
            IconButtons drawable = new IconButtons(context, icon, DimenUtil.TEXT, 14);
            drawable.setBounds(0, 0, drawable.size, drawable.size);
            setCompoundDrawables(null, drawable, null, null);
            // Only the left, minus, plus and close icons get a caption; any other icon gets empty
            // text.
            setText("left".equals(icon) ? "返回" : "minus".equals(icon) ? "减" : "plus".equals(icon) ? "加" : "close".equals(icon) ? "关闭" : "");
            setTextSize(8f);
            setTextColor(DimenUtil.TEXT);
            setGravity(Gravity.CENTER);
            // Removing the font padding and all view padding lets the icon and the 8sp caption fit
            // the 32dp header squares used by MarkerPanel.
            setIncludeFontPadding(false);
            setPadding(0, 0, 0, 0);
            setContentDescription(contentDescription);
            setClickable(true);
            StateListDrawable bg = new StateListDrawable();
            // The pressed state is added first because StateListDrawable picks the first matching
            // entry, and the empty state set matches everything, so it must come last.
            bg.addState(new int[]{android.R.attr.state_pressed}, DimenUtil.buttonBackground(context, false, false, 0xBBFFE9AC));
            bg.addState(new int[0], DimenUtil.buttonBackground(context, false, false, 0x33FFE9AC));
            setBackground(bg);
        }
    }
}
