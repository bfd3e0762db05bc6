// Stand-in for MPAndroidChart's LineChart (not served here): draws line data sets as plain lines with axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart. Until data is set it shows its no-data text. With data it draws the left y axis
 * with grid lines and labels, the x axis at the bottom with labels for whole x values only, and
 * each data set as straight lines with circles, filled down to its fill formatter's position
 * (asked at each draw). A tap highlights the nearest entry and draws the marker over it; a second
 * tap on it clears it. Ranges and labels are worked out at each draw. The right axis, legend and
 * description are kept for their settings but not drawn, and animations are not played.
 */
public class LineChart extends View implements LineDataProvider {

    private static final int Y_STEPS = 5;

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ValueFormatter plainFormatter = new ValueFormatter() {
    };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private LineData data;
    private MarkerView marker;
    private boolean highlightPerTap = true;
    private Entry highlighted;
    private int highlightedSet;
    private String noDataText = "No chart data available.";
    private float extraLeft, extraTop, extraRight, extraBottom;

    // The content area and value ranges of the last draw, used to map values and touches.
    private float left, top, right, bottom;
    private float xLow, xHigh, yLow, yHigh;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10f * density);
        noDataPaint.setTextSize(12f * density);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setColor(Color.rgb(247, 189, 51));
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Kept for its settings; only the left axis is drawn. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Accepted; the data is drawn at once, without animation. */
    public void animateX(int durationMillis, Easing.EasingFunction easing) {
    }

    /** Extra room around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setNoDataTextTypeface(Typeface typeface) {
        noDataPaint.setTypeface(typeface);
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        // Unlike the library, where setData only stores the data and recalculates and the app must
        // call invalidate to redraw, this stub asks for a redraw by itself.
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Ranges and labels are worked out at each draw, so this only asks for one. */
    public void notifyDataSetChanged() {
        // The library's notifyDataSetChanged recalculates but does not redraw until invalidate is
        // called; this stub redraws without that call.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<LineDataSet> sets = lineSets();
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            }
            return;
        }

        // y: from the axis minimum up to a whole number of label steps
        axisLeft.setDataMinimum(yMin);
        yLow = axisLeft.getAxisMinimum();
        float granularity = axisLeft.getGranularity();
        // The y range always spans a whole number of steps, each a fifth of the data span, from
        // the axis minimum; the library instead uses the axis label count and leaves space above
        // the maximum.
        float step = (Math.max(yMax, yLow) - yLow) / Y_STEPS;
        if (step <= 0) {
            step = Math.max(1f, granularity);
        }
        if (granularity > 0) {
            step = (float) Math.ceil(step / granularity) * granularity;
        }
        yHigh = yLow + step * Math.max(1, (float) Math.ceil((yMax - yLow) / step));

        // x: the data range with the axis spaces; labels at whole values, about labelCount of them
        xLow = xMin - xAxis.getSpaceMin();
        xHigh = xMax + xAxis.getSpaceMax();
        if (xHigh <= xLow) {
            xLow -= 0.5f;
            xHigh += 0.5f;
        }
        // Labels and vertical grid lines fall only on whole x values here; the library places them
        // at worked-out intervals, which can be fractional unless a granularity is set.
        int firstX = (int) Math.ceil(xMin);
        int lastX = (int) Math.floor(xMax);
        int xStep = Math.max(1, (int) Math.ceil((lastX - firstX + 1) / (float) Math.max(1, xAxis.getLabelCount())));
        xStep = Math.max(xStep, (int) Math.ceil(xAxis.getGranularity()));

        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        List<String> yTexts = new ArrayList<>();
        float yTextWidth = 0;
        for (int i = 0; i <= Math.round((yHigh - yLow) / step); i++) {
            String text = yLabels ? axisLeft.getValueFormatter().getFormattedValue(yLow + i * step) : "";
            yTexts.add(text);
            yTextWidth = Math.max(yTextWidth, textPaint.measureText(text));
        }
        float gap = 4f * density;
        float textHeight = textPaint.getTextSize();
        left = extraLeft * density + (yLabels ? yTextWidth + gap : 0);
        top = extraTop * density + textHeight / 2;
        right = getWidth() - extraRight * density;
        bottom = getHeight() - extraBottom * density - (xLabels ? textHeight + gap : 0);

        // grid lines
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            paint.setColor(axisLeft.getGridColor());
            for (int i = 0; i < yTexts.size(); i++) {
                float y = py(yLow + i * step);
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawZeroLineEnabled() && yLow <= 0 && yHigh >= 0) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, py(0), right, py(0), paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            for (int x = firstX; x <= lastX; x += xStep) {
                canvas.drawLine(px(x), top, px(x), bottom, paint);
            }
        }

        for (LineDataSet set : sets) {
            drawSet(canvas, set);
        }

        // axis lines and labels
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(axisLeft.getAxisLineWidth() * density);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            // The x axis is always drawn at the bottom in this stub, while the library's default
            // position is the top.
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (yLabels) {
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < yTexts.size(); i++) {
                canvas.drawText(yTexts.get(i), left - gap, py(yLow + i * step) + textHeight / 3, textPaint);
            }
        }
        if (xLabels) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int x = firstX; x <= lastX; x += xStep) {
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px(x), bottom + gap + textHeight, textPaint);
            }
        }

        if (highlighted != null && highlightedSet < sets.size()) {
            float x = px(highlighted.getX());
            float y = py(highlighted.getY());
            if (sets.get(highlightedSet).isDrawHighlightIndicatorsEnabled()) {
                paint.setColor(sets.get(highlightedSet).getColor());
                paint.setStrokeWidth(density);
                // Only a vertical line in the data set's colour is drawn here; the library also
                // draws a horizontal line by default, in the set's highlight colour.
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (marker != null) {
                marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY(), highlightedSet));
                marker.draw(canvas, x, y);
            }
        }
    }

    /** Fill, line, circles and values of one data set. */
    private void drawSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                line.moveTo(px(e.getX()), py(e.getY()));
            } else {
                line.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            float fillY = set.getFillFormatter() != null
                    ? py(set.getFillFormatter().getFillLinePosition(set, this)) : bottom;
            Path fill = new Path(line);
            fill.lineTo(px(entries.get(entries.size() - 1).getX()), fillY);
            fill.lineTo(px(entries.get(0).getX()), fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saved = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saved);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        // Lines are always 1dp wide here; the library uses the data set's line width, 2.5dp by
        // default.
        paint.setStrokeWidth(density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : entries) {
            float x = px(e.getX());
            float y = py(e.getY());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, 4f * density, paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(x, y, 2f * density, paint);
            if (set.isDrawValuesEnabled()) {
                // Values go through a default formatter here, not through any value formatter set
                // on the data set, which the library would use.
                canvas.drawText(plainFormatter.getFormattedValue(e.getY()), x, y - 6f * density, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled; dragging, pinch zoom and double-tap zoom, which the library
        // offers, do nothing in this stub.
        if (!highlightPerTap || lineSets().isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX(), event.getY());
            invalidate();
        }
        return true;
    }

    /** Highlights the entry drawn nearest to (x, y), or clears the highlight if it is that one. */
    private void highlightNearest(float x, float y) {
        List<LineDataSet> sets = lineSets();
        Entry nearest = null;
        int nearestSet = 0;
        double best = Double.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getEntries()) {
                // Any tap highlights the nearest entry however far away it is; the library ignores
                // taps beyond its maximum highlight distance.
                double d = Math.hypot(px(e.getX()) - x, py(e.getY()) - y);
                if (d < best) {
                    best = d;
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        highlighted = nearest == highlighted ? null : nearest;
        highlightedSet = nearestSet;
    }

    private List<LineDataSet> lineSets() {
        List<LineDataSet> sets = new ArrayList<>();
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                if (set instanceof LineDataSet) {
                    sets.add((LineDataSet) set);
                }
            }
        }
        return sets;
    }

    private float px(float x) {
        return left + (x - xLow) / (xHigh - xLow) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - yLow) / (yHigh - yLow) * (bottom - top);
    }
}
