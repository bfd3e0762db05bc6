// Stand-in for MPAndroidChart's Legend (not served here); the app only disables it and the stand-in draws none.
package com.github.mikephil.charting.components;

/**
 * The chart's legend. The stand-in never draws one.
 */
public class Legend extends ComponentBase {
}
