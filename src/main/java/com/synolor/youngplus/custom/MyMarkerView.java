/*
 * Shows a popup over the highlighted point of a chart, centred on the point and sitting just above
 * it. Without label lists it shows the entry's y value. With label lists, it uses the entry's x
 * value as an index into both lists and shows the two labels on separate lines.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.synolor.youngplus.R;

import java.util.List;

/**
 * 通用曲线折线图 选择标识
 **/

public class MyMarkerView extends MarkerView {

    private final TextView content;

    private List<String> xLabels;
    private List<String> yLabels;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param context      context
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public MyMarkerView(Context context, int layoutResource) {
        this(context, layoutResource, null, null);
    }

    public MyMarkerView(Context context, int layoutResource, List<String> xLabels, List<String> yLabels) {
        super(context, layoutResource);
        // The view with this id must be present in the layout resource passed in.
        content = findViewById(R.id.content);
        this.xLabels = xLabels;
        this.yLabels = yLabels;
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point; a 100 by 40 view gives (-50, -40).
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String value;
        if (xLabels == null) {
            value = "" + e.getY();
        } else {
            // The x value is cut to an int, so an entry at x = 2.7 reads index 2 of each list.
            value = xLabels.get((int) e.getX()) + "\n" + yLabels.get((int) e.getX());
        }
        content.setText(value);
        super.refreshContent(e, highlight);
    }
}
