// Stand-in for MPAndroidChart's Description (not served here); the app only disables it and the stand-in draws none.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The stand-in never draws one.
 */
public class Description extends ComponentBase {
}
