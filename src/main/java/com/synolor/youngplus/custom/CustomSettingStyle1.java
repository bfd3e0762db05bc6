/*
 * Builds a settings row from XML attributes: the constructor reads a left icon, right icon, title
 * and separator flag from the CustomSettingStyle1 styleable, inflates custom_setting_s1, copies
 * those values into the inner views and adds the inflated tree as a child. Getters expose the
 * inner views for callers that need more than the setters offer. The setters change only the views
 * and return this so calls can be chained, while the final fields keep the values first read from
 * XML.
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

public class CustomSettingStyle1 extends LinearLayout {

    private Context context;

    private final ImageView leftIconView;
    private TextView titleView;
    private final ImageView rightIconView;
    private View sep;

    private final int leftIcon;
    private final int rightIcon;

    private final String title;

    private final boolean has_sep;

    public CustomSettingStyle1(Context context) {
        this(context, null);
    }

    public CustomSettingStyle1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSettingStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingStyle1);
        // Both icons fall back to the launcher mipmap when the attribute is absent, so a row never
        // starts with an empty image.
        leftIcon = ta.getResourceId(R.styleable.CustomSettingStyle1_leftIcon, R.mipmap.ic_launcher);
        rightIcon = ta.getResourceId(R.styleable.CustomSettingStyle1_rightIcon, R.mipmap.ic_launcher);
        // Null when titleText is unset; setText(null) then shows an empty title.
        title = ta.getString(R.styleable.CustomSettingStyle1_titleText);
        has_sep = ta.getBoolean(R.styleable.CustomSettingStyle1_hasSep, false);
        // Recycling must come after every read above, since a recycled TypedArray cannot be read
        // again.
        ta.recycle();
        // With a null parent the inflated root gets no LayoutParams from its XML layout_
        // attributes, so addView below gives it this LinearLayout's default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_setting_s1, null, false);

        leftIconView = view.findViewById(R.id.left_icon);

        titleView = view.findViewById(R.id.title);

        rightIconView = view.findViewById(R.id.right_icon);

        sep = view.findViewById(R.id.sep);

        leftIconView.setImageResource(leftIcon);
        rightIconView.setImageResource(rightIcon);
        titleView.setText(title);
        // The separator is hidden and takes no space unless hasSep is true, which is also the
        // default when the attribute is missing.
        sep.setVisibility(has_sep ? VISIBLE: GONE);

        addView(view);
    }

    public ImageView getLeftIconView() {
        return leftIconView;
    }

    public ImageView getRightIconView() {
        return rightIconView;
    }

    public View getSep() {
        return sep;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Only the view text changes; the final title field still holds the XML value.
     */
    public CustomSettingStyle1 setTitle(String title) {
        this.titleView.setText(title);
        return this;
    }

    public CustomSettingStyle1 setLeftIcon(int leftIcon) {
        this.leftIconView.setImageResource(leftIcon);
        return this;
    }

    public CustomSettingStyle1 setRightIcon(int rightIcon) {
        this.rightIconView.setImageResource(rightIcon);
        return this;
    }
}
