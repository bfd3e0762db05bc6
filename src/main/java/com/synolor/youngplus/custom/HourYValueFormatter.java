/*
 * Formats chart values as whole hours by truncating toward zero and appending "h", so 7.9 becomes
 * "7h" and -0.5 becomes "0h"; each call also logs the raw value under the tag ORM.
 */
package com.synolor.youngplus.custom;

import android.util.Log;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class HourYValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        Log.i("ORM", "getFormattedValue: " + value);
        return (int)value+"h";
    }
}
