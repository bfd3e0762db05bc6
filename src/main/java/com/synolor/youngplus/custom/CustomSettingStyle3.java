/*
 * Shows one line of text in a row: the constructor reads the target string from the
 * CustomSettingStyle3 styleable, inflates custom_setting_s3 with this as layout parent, puts the
 * string into its step_target view and adds the inflated root. setTarget and getTargetView let
 * callers replace or style that text later.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.youngplus.R;

public class CustomSettingStyle3 extends LinearLayout {

    private String target;

    private TextView targetView;

    public CustomSettingStyle3(Context context) {
        this(context,  null);
    }

    public CustomSettingStyle3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSettingStyle3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingStyle3);
        // Null when the attribute is missing, which leaves the text view empty.
        target = ta.getString(R.styleable.CustomSettingStyle3_target);
        ta.recycle();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_setting_s3,this, false);

        targetView = view.findViewById(R.id.step_target);
        targetView.setText(target);

        addView(view);
    }

    /**
     * Updates only the view; the target field keeps the value read at construction.
     */
    public CustomSettingStyle3 setTarget(String target) {
        targetView.setText(target);
        return this;
    }

    public TextView getTargetView() {
        return targetView;
    }
}
