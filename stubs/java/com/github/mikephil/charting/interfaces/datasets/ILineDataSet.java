// Stand-in for MPAndroidChart's ILineDataSet (not served here): the type of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A data set a LineChart can draw. The stand-in's only implementation is LineDataSet.
 */
public interface ILineDataSet {
}
