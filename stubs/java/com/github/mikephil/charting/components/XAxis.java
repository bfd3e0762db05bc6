// Stand-in for MPAndroidChart's XAxis (not served here): the x axis, drawn at the bottom.
package com.github.mikephil.charting.components;

/**
 * The x axis. Its labels are asked for whole x values only, at most about labelCount of them.
 */
public class XAxis extends AxisBase {

    /** Where the axis is drawn; the stand-in draws it at the bottom. */
    public enum XAxisPosition {
        BOTTOM
    }

    private float spaceMin;
    private float spaceMax;
    private int labelCount = 6;

    public void setPosition(XAxisPosition position) {
    }

    /** Room left before the smallest x, in x units. */
    public void setSpaceMin(float spaceMin) {
        this.spaceMin = spaceMin;
    }

    public float getSpaceMin() {
        return spaceMin;
    }

    /** Room left after the largest x, in x units. */
    public void setSpaceMax(float spaceMax) {
        this.spaceMax = spaceMax;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
