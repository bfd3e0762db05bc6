// Stand-in for Android-PickerView's OnOptionsSelectListener (not served here): gets the chosen indexes.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Told the index chosen in each column (0 for a column without items) when an options picker
 * returns its data. The view is null in the stand-in.
 */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
