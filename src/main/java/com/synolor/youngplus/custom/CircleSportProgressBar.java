/*
 * Draws from state that the setters replace before they schedule a redraw: the segment list, the
 * total time, and the label, hint and unit texts. Each onDraw reads the current size. drawArc then
 * paints the track and the segments, and drawText lays out the centre text. Both steps share one
 * Paint, so each resets the style, width, colour and size it needs before drawing.
 */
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
import com.synolor.youngplus.bean.CircleProgressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Sport ring: a grey track with one arc per segment, each its fraction of the ring in its colour,
 * laid end to end clockwise from the top. A fraction that is NaN (0/0 on a day with no sport),
 * infinite or not above 0 draws no arc. The centre shows the label and the total "H:MM" as
 * "H小時M分".
 */
public class CircleSportProgressBar extends View {
    private Paint paint;
    /**
     * Refreshed from getWidth and getHeight on every draw, so size changes need no onSizeChanged
     * handling.
     */
    private int width;
    private int height;
    private List<CircleProgressBean> progresses = new ArrayList<>();
    /**
     * The empty defaults let a draw run before any setter: no arcs, and a total with no colon.
     */
    private String total = "";
    private String label = "";
    private String hint = "";
    private String unit = "";

    public CircleSportProgressBar(Context context) {
        this(context, null);
    }

    public CircleSportProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSportProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The stroke is centred on the radius, so subtracting a full stroke width leaves half a
        // stroke of margin. Example: a 200 x 160 px view with a 30 px stroke gives 160 / 2 - 30 =
        // 50.
        float radius = Math.min(width, height) / 2f - strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Butt ends, so the arcs meet without overlapping.
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawCircle(centerX, centerY, radius, paint);

        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // -90 degrees is the top, since Canvas angles start at three o'clock and grow clockwise.
        float startAngle = -90f;
        for (CircleProgressBean bean : progresses) {
            float percent = bean.getPercent();
            // A skipped segment leaves startAngle unchanged, so the next arc starts where the last
            // drawn one ended.
            if (Float.isNaN(percent) || Float.isInfinite(percent) || percent <= 0) continue;
            // Example: fractions 0.25 and 0.5 sweep 90 and 180 degrees. The first runs from -90 to
            // 0 and the second from 0 to 180, leaving the last quarter grey. Fractions that sum
            // above 1 wrap past the top and cover the first arcs.
            float sweepAngle = 360f * percent;
            paint.setColor(bean.getColor());
            // useCenter false draws an open arc along the stroke rather than a wedge.
            canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
            startAngle += sweepAngle;
        }
    }

    private void drawText(Canvas canvas) {
        int labelSize = ConvertUtils.dp2px(14);
        int numberSize = ConvertUtils.dp2px(36);
        int numberUnitSize = ConvertUtils.dp2px(16);
        int hintSize = ConvertUtils.dp2px(12);
        float centerX = width / 2f;
        float centerY = height / 2f;
        paint.setStyle(Paint.Style.FILL);
        // Reset after drawArc, since the Paint is shared and still holds the stroke style and
        // width.
        paint.setStrokeWidth(0);
        paint.setTypeface(Typeface.DEFAULT);

        // As in ArcSleepProgressBar, a total without a colon shows "0小時0分".
        String h = "0";
        String m = "0";
        if (total.contains(":")) {
            // Only the first two parts are used. For example, "1:05" gives h "1" and m "05", and
            // both are drawn exactly as given.
            String[] timeSplit = total.split(":");
            h = timeSplit[0];
            m = timeSplit[1];
        }
        paint.setTextSize(numberSize);
        float hoursOffset = paint.measureText(h);
        float minsOffset = paint.measureText(m);
        paint.setTextSize(numberUnitSize);
        float hoursUnitOffset = paint.measureText("小時");
        float minsUnitOffset = paint.measureText("分");
        // Each piece is measured at its own text size, and the whole row is centred: x is the
        // centre minus half of the summed widths.
        float x = centerX - (hoursOffset + hoursUnitOffset + minsOffset + minsUnitOffset) / 2;
        // Text is drawn from its baseline, so dropping the baseline a third of the number size
        // below centre roughly centres the digits vertically.
        float y = centerY + numberSize / 3f;
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(numberSize);
        canvas.drawText(h, x, y, paint);
        canvas.drawText(m, x + hoursOffset + hoursUnitOffset, y, paint);
        paint.setTextSize(numberUnitSize);
        canvas.drawText("小時", x + hoursOffset, y, paint);
        canvas.drawText("分", x + hoursOffset + hoursUnitOffset + minsOffset, y, paint);

        paint.setTextSize(labelSize);
        paint.setColor(Color.parseColor("#999999"));
        // The label is centred horizontally and sits two thirds of the number size above the
        // centre, which puts it above the number row.
        canvas.drawText(label, centerX - paint.measureText(label) / 2, centerY - numberSize * 2 / 3f, paint);

        String hintLine = hint + unit;
        paint.setTextSize(hintSize);
        // The hint and unit are joined into one line and centred, with the baseline two hint sizes
        // below the number baseline.
        canvas.drawText(hintLine, centerX - paint.measureText(hintLine) / 2, y + hintSize * 2, paint);
    }

    /**
     * Synchronized and uses postInvalidate, so the setters may be called off the UI thread.
     */
    public synchronized void setProgresses(List<CircleProgressBean> progresses) {
        // The list is kept by reference, so later changes the caller makes to it appear on the
        // next redraw.
        this.progresses = progresses;
        postInvalidate();
    }

    public synchronized void setInnerText(String label, String hint, String unit) {
        this.label = label;
        this.hint = hint;
        this.unit = unit;
        postInvalidate();
    }

    /**
     * total is the day's sport as "H:MM".
     */
    public synchronized void setProgress(String total) {
        // Not checked here; drawText splits it at the colon.
        this.total = total;
        postInvalidate();
    }
}
