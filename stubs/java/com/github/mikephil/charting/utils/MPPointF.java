// Stand-in for MPAndroidChart's MPPointF (not served here): a point of two floats.
package com.github.mikephil.charting.utils;

/**
 * A point in pixels, e.g. the offset of a marker from the touched entry.
 */
public class MPPointF {

    public final float x;
    public final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
