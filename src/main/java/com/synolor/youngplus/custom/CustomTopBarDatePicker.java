/*
 * Builds a top bar with a title between left and right icons, configured from the
 * CustomTopBarDatePicker styleable. The constructor reads the two icons and the title, inflates
 * topbar_datepicker with this as layout parent, fills the views and adds the root. No click
 * handling is set up here; callers reach the icon views through the getters to attach their own
 * listeners, and setTitle replaces the title text.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.youngplus.R;

public class CustomTopBarDatePicker extends LinearLayout {

    private int leftIcon;
    private int rightIcon;
    private String title;

    private TextView titleView;
    private ImageView leftIconView;
    private ImageView rightIconView;

    public CustomTopBarDatePicker(Context context) {
        this(context, null);
    }

    public CustomTopBarDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTopBarDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTopBarDatePicker);

        // Without attributes the arrows default to the yp_date_left and yp_date_right drawables.
        leftIcon = ta.getResourceId(R.styleable.CustomTopBarDatePicker_leftIcon, R.drawable.yp_date_left);
        rightIcon = ta.getResourceId(R.styleable.CustomTopBarDatePicker_rightIcon, R.drawable.yp_date_right);
        // Null when titleText is missing, so the title starts empty until setTitle is called.
        title = ta.getString(R.styleable.CustomTopBarDatePicker_titleText);
        ta.recycle();
        View view = LayoutInflater.from(context).inflate(R.layout.topbar_datepicker, this, false);

        titleView = view.findViewById(R.id.cdp_title);
        leftIconView = view.findViewById(R.id.cdp_left_icon);
        rightIconView = view.findViewById(R.id.cdp_right_icon);

        titleView.setText(title);
        leftIconView.setImageResource(leftIcon);
        rightIconView.setImageResource(rightIcon);

        addView(view);
    }

    public CustomTopBarDatePicker setTitle(String text) {
        titleView.setText(text);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getLeftIconView() {
        return leftIconView;
    }

    public ImageView getRightIconView() {
        return rightIconView;
    }
}
