/*
 * Draws a square check box itself and keeps one boolean state. The constructor wires a click
 * listener that flips the state through setChecked and then notifies the listener. setChecked
 * repaints only when the value really changes. onMeasure asks for 24dp unless the parent imposes a
 * size, and onDraw centres a rounded square on the shorter side: blue with a white tick when
 * checked, a grey outline otherwise.
 */
package com.calmezo.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A Material-style check box drawn by hand. A tap toggles it and tells the listener; setChecked
 * only sets the state, so an adapter restoring a recycled row's state reports nothing.
 */
public class MDCheckBox extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    private boolean checked = false;
    private OnCheckedChangeListener onCheckedChangeListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF box = new RectF();
    private Path tick = new Path();
    private float density;

    public MDCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // density converts dp to pixels for the size, inset, stroke and corner radius. For
        // example, 24dp at density 2 gives 48px.
        density = getResources().getDisplayMetrics().density;
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called after the flip, so it receives the new state.
                setChecked(!checked);
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(MDCheckBox.this, checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * density);       //  默认24dp
        // resolveSize keeps 24dp for an unspecified spec, takes the smaller of 24dp and the limit
        // for an at-most spec, and takes the given size for an exact spec.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box is 4dp smaller than the shorter side, leaving 2dp around it, so the 2dp stroke,
        // which reaches 1dp outside the edge, stays inside the view. On a 48x48px view at density
        // 2, the side is 40px and left and top are 4px.
        float side = Math.min(getWidth(), getHeight()) - 4 * density;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        box.set(left, top, left + side, top + side);
        paint.setStrokeWidth(2 * density);
        if (checked) {         //  选中：蓝色方块加白色对勾
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF2196F3);
            canvas.drawRoundRect(box, 2 * density, 2 * density, paint);
            tick.reset();
            // The tick points are fractions of the side, so the mark scales with the box. On the
            // 40px box at offset 4, it runs from (12,24) through (20.8,32.8) to (36,16).
            tick.moveTo(left + side * 0.2f, top + side * 0.5f);
            tick.lineTo(left + side * 0.42f, top + side * 0.72f);
            tick.lineTo(left + side * 0.8f, top + side * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawPath(tick, paint);
        } else {               //  未选中：灰色方框
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF757575);
            canvas.drawRoundRect(box, 2 * density, 2 * density, paint);
        }
    }
}
