/*
 * LinearLayout subclass whose three constructors chain to the superclass and add no state, drawing
 * or behaviour, so it lays out children exactly as LinearLayout does.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomRadioButton extends LinearLayout {

    public CustomRadioButton(Context context) {
        this(context, null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
