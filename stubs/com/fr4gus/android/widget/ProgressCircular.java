// Stand-in for the ProgressCircular widget: a ring whose arc is filled current/total, from the top
// and clockwise.
package com.fr4gus.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey full ring, then a blue arc from the top clockwise for current/total clamped to
 * 0..1; a total of zero or less draws no arc.
 */
public class ProgressCircular extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int total = 1;
    private int current;

    public ProgressCircular(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setColor(0xFFE0E0E0);
        arc.setStyle(Paint.Style.STROKE);
        arc.setColor(0xFF2196F3);
    }

    public void setTotal(int total) {
        this.total = total;
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, 0, 360, false, track);
        float part = total > 0 ? Math.min(1f, Math.max(0f, current / (float) total)) : 0f;
        canvas.drawArc(oval, -90, 360 * part, false, arc);
    }
}
