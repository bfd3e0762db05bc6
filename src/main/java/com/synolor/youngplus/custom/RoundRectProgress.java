/*
 * Draws a horizontal progress bar as two rounded rectangles with an optional label. onDraw paints
 * the full-width background, then the fill, whose width is progress times the view width, then the
 * text. All three steps share one Paint, and each one sets the colour and style it needs before
 * drawing. Colours, progress and text come from XML attributes and can be changed later through
 * the synchronized setters, which call postInvalidate so they can be used from any thread.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.synolor.youngplus.R;

/**
 * 圆角矩形进度栏
 **/

public class RoundRectProgress extends View {

    private Paint paint;

    private int backgroundColor;
    private int progressColor;
    /**
     * A fraction of the width: 0.5 fills half the bar. The attribute default is 0, which gives an
     * empty fill.
     */
    private float progress;
    private String text;

    private int width, height;

    public RoundRectProgress(Context context) {
        this(context, null);
    }

    public RoundRectProgress(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundRectProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundRectProgress);
        backgroundColor = array.getColor(R.styleable.RoundRectProgress_bgColor, Color.BLACK);
        progressColor = array.getColor(R.styleable.RoundRectProgress_progressColor, Color.WHITE);
        progress = array.getFloat(R.styleable.RoundRectProgress_progress, 0f);
        text = array.getString(R.styleable.RoundRectProgress_text);
        array.recycle();
        initPaint();
    }

    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is read on every draw so the helpers below always use the current layout.
        width = getWidth();
        height = getHeight();
        drawUnderRect(canvas);
        drawOverRect(canvas);
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        // Without a text attribute or setText there is no text to draw.
        if (text == null) return;
        // The text is half the bar height, and the baseline sits at height/2 + textSize/3 to
        // centre the glyphs roughly; a 40 px bar gives size 20 and a baseline near 26.7.
        float textSize = height / 2f;
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(0f);
        paint.setStyle(Paint.Style.FILL);

        float textLength = paint.measureText(text);
        float startHeight = (float) height / 2 + textSize / 3;
        float progressLength = width * progress;

        float left;
        // When the fill is at least the text width plus one bar height long, the label ends half a
        // height inside the fill's right end; otherwise it starts half a height from the left.
        // With width 300, height 40, progress 0.6 and text 50 wide: 180 >= 90, so left = 180 - 20
        // - 50 = 110.
        if (progressLength >= textLength + height) {
            left = progressLength - (float) height / 2 - textLength;
        } else {
            left = (float) height / 2;
        }

        canvas.drawText(text, left, startHeight, paint);
    }

    private void drawOverRect(Canvas canvas) {
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(0f);
        paint.setStyle(Paint.Style.FILL);

        RectF rectF  = new RectF(0, 0, width * progress, height);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(rectF, (float) height / 2,(float) height / 2, paint);
    }

    private void drawUnderRect(Canvas canvas) {
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setStrokeWidth(0f);
        paint.setStyle(Paint.Style.FILL);

        RectF rectF  = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, (float) height / 2,(float) height / 2, paint);
    }

    public synchronized void setProgressColor(int color) {
        progressColor = color;
        postInvalidate();
    }
    public synchronized void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }
    public synchronized void setText(String text) {
        this.text = text;
        postInvalidate();
    }
}
