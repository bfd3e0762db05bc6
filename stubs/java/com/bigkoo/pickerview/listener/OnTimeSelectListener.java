// Stand-in for Android-PickerView's OnTimeSelectListener (not served here): gets the confirmed date.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Told the chosen date when a time picker is confirmed. The view is null in the stand-in.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
