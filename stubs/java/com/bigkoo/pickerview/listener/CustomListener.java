// Stand-in for Android-PickerView's CustomListener (not served here): sets up a picker's custom layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Called while the picker is built, with the root of the layout given to setLayoutRes.
 */
public interface CustomListener {

    void customLayout(View v);
}
