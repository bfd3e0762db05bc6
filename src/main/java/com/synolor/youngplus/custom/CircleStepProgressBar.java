package com.synolor.youngplus.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Step ring: a full pink track with an arc of steps/target from the top, clockwise, capped at the
 * full ring. A target of 0 or less draws the track alone. With inner text set, the centre shows
 * the label, the step count and the hint.
 */
public class CircleStepProgressBar extends View {
    private Paint paint;
    private int width;
    private int height;
    private int steps;
    private int target;
    private String label = "";
    private String hint = "";
    private String unit = "";

    public CircleStepProgressBar(Context context) {
        this(context, null);
    }

    public CircleStepProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleStepProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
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
        width = getWidth();
        height = getHeight();
        drawArc(canvas);
        drawText(canvas);
    }

    private void drawArc(Canvas canvas) {
        int strokeWidth = ConvertUtils.dp2px(10);
        float centerX = width / 2f;
        float centerY = height / 2f;
        float radius = Math.min(width, height) / 2f - strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#FADCE6"));
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Float division, so 3000 of 8000 steps gives 135°; past the target the ring stays full.
        if (target <= 0 || steps <= 0) return;
        float sweepAngle = 360f * Math.min(1f, (float) steps / target);
        paint.setColor(Color.parseColor("#E8467C"));
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(oval, -90f, sweepAngle, false, paint);
    }

    private void drawText(Canvas canvas) {
        // No label (the calendar shows its own numbers) leaves a plain ring.
        if (label.equals("")) return;
        int labelSize = ConvertUtils.dp2px(14);
        int numberSize = ConvertUtils.dp2px(36);
        int hintSize = ConvertUtils.dp2px(12);
        float centerX = width / 2f;
        float centerY = height / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTypeface(Typeface.DEFAULT);

        paint.setTextSize(numberSize);
        paint.setColor(Color.parseColor("#E8467C"));
        String number = "" + steps;
        canvas.drawText(number, centerX - paint.measureText(number) / 2, centerY + numberSize / 3f, paint);

        paint.setTextSize(labelSize);
        paint.setColor(Color.parseColor("#999999"));
        canvas.drawText(label, centerX - paint.measureText(label) / 2, centerY - numberSize * 2 / 3f, paint);

        // The unit goes with the steps still to walk, which show only while the target is ahead,
        // e.g. "距離目標還差5000步".
        String hintLine = hint;
        if (target > steps) hintLine += (target - steps) + unit;
        paint.setTextSize(hintSize);
        canvas.drawText(hintLine, centerX - paint.measureText(hintLine) / 2, centerY + numberSize / 3f + hintSize * 2, paint);
    }

    /**
     * Synchronized and uses postInvalidate, so it may be called off the UI thread.
     */
    public synchronized void setProgress(int steps, int target) {
        this.steps = steps;
        this.target = target;
        postInvalidate();
    }

    /**
     * label heads the ring, hint is the line under the count and unit follows the steps left.
     */
    public synchronized void setInnerText(String label, String hint, String unit) {
        this.label = label;
        this.hint = hint;
        this.unit = unit;
        postInvalidate();
    }
}
