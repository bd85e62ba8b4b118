/*
 * Draws a numbered gesture point as a filled, outlined circle with a center dot and a label, and
 * lets the user drag it. The label is index plus one, with a start or end suffix for swipe points;
 * a drag moves the view by raw-coordinate deltas and, on release, reports its center in parent
 * coordinates to the moved listener.
 */
package com.mirezo.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public final class PointMarker extends View {
    public interface OnMovedListener { void onMoved(float centerX, float centerY); }
    public final Paint fillPaint, strokePaint, ringPaint, textPaint;
    public final float radius;
    public int index; public boolean endpoint;
    public final GestureType type;
    public float lastX, lastY;
    public OnMovedListener movedListener;

    /**
     * Swipe markers describe themselves as start or end, other types by the type name, and
     * invalidate redraws the label suffix. When touchEnabled is false, onTouchEvent declines every
     * event.
     */
    public void setEndpoint(boolean endpoint) { this.endpoint = endpoint; setContentDescription("点位 " + (index + 1) + (type == GestureType.SWIPE ? (endpoint ? " 滑动终点" : " 滑动起点") : " " + type.name())); invalidate(); }    public boolean touchEnabled = true;
    public PointMarker(Context context, int index, GestureType type) {
        super(context);
        this.index = index; this.type = type; this.radius = dpToPx(24f);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG); fillPaint.setColor(0xDDFFF3CC); fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG); strokePaint.setColor(DimenUtil.ACCENT); strokePaint.setStyle(Paint.Style.STROKE); strokePaint.setStrokeWidth(dpToPx(2f));
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG); ringPaint.setColor(DimenUtil.ACCENT); ringPaint.setStrokeWidth(dpToPx(1.5f));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); textPaint.setColor(DimenUtil.TEXT); textPaint.setTextSize(dpToPx(13f)); textPaint.setTextAlign(Paint.Align.CENTER); textPaint.setShadowLayer(dpToPx(1f), 0, dpToPx(1f), 0xAAFFFFFF);
        setLayerType(LAYER_TYPE_SOFTWARE, null); setContentDescription("点位 " + (index + 1) + " " + type.name());
    }
    public float dpToPx(float dp) { return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()); }
    public void playPopAnimation() { setAlpha(0.5f); setScaleX(1.2f); setScaleY(1.2f); animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).start(); }
    @Override public void onDraw(Canvas canvas) {
        // The circle's radius is 14dp, smaller than the view, which leaves room below it for the
        // label.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, ir = dpToPx(14f);
        canvas.drawCircle(cx, cy, ir, fillPaint); canvas.drawCircle(cx, cy, ir, strokePaint); canvas.drawCircle(cx, cy, dpToPx(4f), ringPaint);
        String label = String.valueOf(index + 1);
        if (type == GestureType.SWIPE) label += endpoint ? "终" : "起";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Places the baseline so the text's descent ends 1dp above the bottom edge.
        canvas.drawText(label, cx, getHeight() - dpToPx(1f) - fm.descent, textPaint);
    }
    /**
     * Ignores the parent's specs: the view is a square of twice the 24dp radius plus 4dp, which is
     * 104px at 2x density.
     */
    @Override public void onMeasure(int wms, int hms) { int s = (int) (radius * 2 + dpToPx(4f)); setMeasuredDimension(s, s); }
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: lastX = event.getRawX(); lastY = event.getRawY(); return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the change since the previous event, then stores the new point, so the
                // offset between finger and view stays fixed.
                float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
                setX(getX() + dx); setY(getY() + dy);
                lastX = event.getRawX(); lastY = event.getRawY(); return true;
            case MotionEvent.ACTION_UP:
                // Reports the center from getX and getY, which include the translation applied
                // during the drag.
                if (movedListener != null) movedListener.onMoved(getX() + getWidth() / 2f, getY() + getHeight() / 2f);
                return true;
        }
        // Other actions go to the default View handling.
        return super.onTouchEvent(event);
    }
    public void setOnMovedListener(OnMovedListener l) { this.movedListener = l; }
    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }
}
