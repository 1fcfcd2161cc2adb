package com.calmezo.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Timeline connector under a node: a vertical line down the middle of the view, with a round
 * joint at its top where it meets the node.
 */
public class TimeLink extends View {
    protected Paint paint;

    public TimeLink(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF2196F3);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float r = paint.getStrokeWidth();
        canvas.drawLine(x, 0, x, getHeight(), paint);
        canvas.drawCircle(x, jointY(r), r, paint);
    }

    //  连接点的位置：连线在结点下方，连接点在顶端
    protected float jointY(float r) {
        return r;
    }
}
