/*
 * Lets the user draw on a picture with a finger. GetBitmap must be called first: it keeps the
 * original, makes a mutable ARGB copy with a canvas and shows the copy, and any touch before that
 * is ignored. Each stroke is a path drawn onto the copy. cleanPaint switches between coloured pens
 * and an eraser, and saveBitmap returns the drawn copy.
 */
package com.calmezo.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 涂鸦用的图片（EditImg）：手指在图片上画线，笔有黑、蓝、红三色，橡皮擦回原图
 */
public class DrawImg extends ImageView {
    private Bitmap original;    //原图，橡皮擦回它
    private Bitmap drawBitmap;  //画在上面的图
    private Canvas canvas;
    private Paint paint = new Paint();
    private Path path = new Path();
    private Matrix inverse = new Matrix();
    /**
     * finishDraw(false) turns this off, and touches are then passed on instead of drawn.
     */
    private boolean canDraw = true;

    public DrawImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        cleanPaint(0, 3);
    }

    /**
     * 得到要涂鸦的图片，复制一份可以画的
     */
    public void GetBitmap(Bitmap bitmap) {
        original = bitmap;
        // A Canvas needs a mutable bitmap, so strokes go onto a mutable copy and the original
        // stays untouched for the eraser.
        drawBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(drawBitmap);
        setImageBitmap(drawBitmap);
    }

    /**
     * mode 0 为笔（color 1 黑，2 蓝，3 红），mode 1 为橡皮
     */
    public void cleanPaint(int mode, int color) {
        if (mode == 1) {
            // The eraser paints with the original picture as its shader, so at each point it puts
            // back the original's pixel there; this works because the copy has the same size and
            // coordinates. Without an original it has no shader and paints plain white.
            paint.setShader(original == null ? null : new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(30);
        } else {
            paint.setShader(null);
            // Any colour value other than 1 or 2 gives the third pen colour, as the constructor's
            // default of 3 does.
            paint.setColor(color == 1 ? 0xFF000000 : color == 2 ? 0xFF2980B9 : 0xFFC0392B);
            paint.setStrokeWidth(6);
        }
    }

    /**
     * 结束涂鸦，canDraw为false后不再响应手指
     */
    public void finishDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public Bitmap saveBitmap() {
        return drawBitmap;
    }

    public void recycleBitmap() {
        if (drawBitmap != null) drawBitmap.recycle();
        if (original != null) original.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw || canvas == null) return false;
        //把手指在控件上的位置换算成图片上的位置
        getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
            // The whole path so far is redrawn on each move, so the stroke grows from the last
            // ACTION_DOWN.
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                canvas.drawPath(path, paint);
                invalidate();
                break;
        }
        return true;
    }
}
