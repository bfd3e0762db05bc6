// Stand-in for MPAndroidChart's LineDataProvider (not served here): the chart, as a fill formatter sees it.
package com.github.mikephil.charting.interfaces.dataprovider;

/**
 * The chart that asks a fill formatter where its fill ends. Implemented by LineChart.
 */
public interface LineDataProvider {
}
