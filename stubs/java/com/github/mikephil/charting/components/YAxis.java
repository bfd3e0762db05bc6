// Stand-in for MPAndroidChart's YAxis (not served here): a y axis, labelled outside the chart.
package com.github.mikephil.charting.components;

/**
 * A y axis. Without a set minimum, the chart's smallest y is used.
 */
public class YAxis extends AxisBase {

    /** Where the labels go; the stand-in draws them outside the chart. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private boolean drawZeroLine;
    private boolean customMinimum;
    private float axisMinimum;

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setDrawZeroLine(boolean drawZeroLine) {
        this.drawZeroLine = drawZeroLine;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
        customMinimum = true;
    }

    /** The set minimum, or else the smallest y of the data last drawn. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** Takes the data's smallest y as the minimum unless one was set. */
    public void setDataMinimum(float dataMinimum) {
        if (!customMinimum) {
            axisMinimum = dataMinimum;
        }
    }
}
