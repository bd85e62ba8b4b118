package com.mirezo.internal;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The floating ball: a solid circle with a word on it. Hidden, it shrinks, fades and pulls toward
 * its edge, still taking the tap that restores it. It dims a few seconds after the last
 * interaction.
 */
public final class BallView extends View {
    public boolean rightEdge = true;
    public boolean hidden;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Runnable dimTask = () -> animate().alpha(0.5f).setDuration(400).start();

    public BallView(Activity activity) {
        super(activity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        setContentDescription("工具球");
        notifyInteraction();
    }

    public void setRightEdge(boolean right) {
        rightEdge = right;
        invalidate();
    }

    public void setHiddenState(boolean hide) {
        hidden = hide;
        setContentDescription(hide ? "工具球（已隐藏）" : "工具球");
        invalidate();
    }

    public void notifyInteraction() {
        removeCallbacks(dimTask);
        animate().cancel();
        setAlpha(1f);
        postDelayed(dimTask, 3000L);
    }

    @Override protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = hidden ? w * 0.3f : w / 2f - DimenUtil.dp(2f, getContext());
        float cx = hidden ? (rightEdge ? w - r : r) : w / 2f;
        fillPaint.setColor(hidden ? 0x99A08C78 : DimenUtil.ACCENT);
        canvas.drawCircle(cx, h / 2f, r, fillPaint);
        textPaint.setColor(hidden ? 0xFFFFFFFF : DimenUtil.TEXT);
        textPaint.setTextSize(DimenUtil.dp(hidden ? 10f : 14f, getContext()));
        canvas.drawText(hidden ? "显示" : "工具", cx, h / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
