// Stand-in for MPAndroidChart's Highlight (not served here): the touched entry, as passed to a marker.
package com.github.mikephil.charting.highlight;

/**
 * The entry a tap selected: its values and the index of its data set.
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
