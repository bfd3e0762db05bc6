/*
 * Draws a filled circle in one colour, taken from the fillColor attribute or black by default. The
 * diameter is the size given to the size constructor, or else the view's width at first draw, and
 * setFillColor repaints through postInvalidate.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.synolor.youngplus.R;

public class CustomPoint extends View {

    private Paint paint;
    private int width = 0;
    private int height = 0;
    private int fillColor;

    public CustomPoint(Context context) {
        this(context, null);
    }

    public CustomPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fixes both dimensions up front so drawing does not wait for the measured size; layout params
     * still decide how much space the view gets.
     */
    public CustomPoint(Context context, int size) {
        this(context, null);
        this.width = size;
        this.height = size;
    }

    public CustomPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomPoint);
        this.fillColor = typedArray.getColor(R.styleable.CustomPoint_fillColor, Color.BLACK);
        typedArray.recycle();
        this.initPaint();
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero means not yet known: the measured size is copied on the first draw and kept
        // afterwards, so later size changes are not picked up.
        this.width = width == 0 ? this.getWidth() : this.width;
        this.height = height == 0 ? this.getHeight() : this.height;
        // 绘制圆形
        drawCircle(canvas);
    }

    /*
    绘制点
    */
    private void drawCircle(Canvas canvas) {
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        // The radius is half the width and ignores the height, so on a 20×20 view the circle has
        // radius 10 centred at (10, 10) and fills the square edge to edge.
        path.addCircle(this.width / 2, this.height / 2, this.width / 2, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    /*
    设置颜色
    */
    public CustomPoint setFillColor(int color) {
        this.fillColor = color;
        // postInvalidate may be called from any thread; the new colour shows on the next frame.
        postInvalidate();
        return this;
    }
}
