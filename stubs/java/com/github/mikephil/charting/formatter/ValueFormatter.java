// Stand-in for MPAndroidChart 3.1.0's abstract ValueFormatter (not served here): axis label text.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

/**
 * Turns an axis value into its label. By default whole values show without decimals and others
 * with one, e.g. 3 gives "3" and 2.25 gives "2.3".
 */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
