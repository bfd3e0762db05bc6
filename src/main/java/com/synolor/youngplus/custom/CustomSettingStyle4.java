/*
 * Builds a settings row with a tinted-background left icon, title, optional subtitle, a value with
 * its unit and a right icon, configured from the CustomSettingStyle4 styleable. The constructor
 * reads every attribute into fields, inflates custom_setting_s4 with this as layout parent,
 * applies the values to the views and adds the root. Chained setters change individual views after
 * construction and getters expose them; the fields are not updated by the setters. The subtitle is
 * the only part whose visibility depends on its content.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.youngplus.R;

public class CustomSettingStyle4 extends LinearLayout {

    private int leftIcon;
    private int leftIconColor;
    private int rightIcon;
    private String title;
    private int valueColor;
    private String unit;
    private String value;

    private ImageView leftIconView;
    private TextView titleView;
    private TextView unitView;
    private TextView valueView;
    private ImageView rightIconView;
    private TextView subTitleView;
    private String subTitle;

    public CustomSettingStyle4(Context context) {
        this(context, null);
    }

    public CustomSettingStyle4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSettingStyle4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingStyle4);
        leftIcon = ta.getResourceId(R.styleable.CustomSettingStyle4_leftIcon, R.mipmap.ic_launcher);
        // This color is applied as the icon view's background, not as a tint of the image; white
        // when unset.
        leftIconColor = ta.getColor(R.styleable.CustomSettingStyle4_leftIconColor, Color.WHITE);
        // Defaults differ by side: the launcher mipmap on the left, the yp_right drawable on the
        // right.
        rightIcon = ta.getResourceId(R.styleable.CustomSettingStyle4_rightIcon, R.drawable.yp_right);
        title = ta.getString(R.styleable.CustomSettingStyle4_titleText);
        // Black text for the value unless valueColor is given.
        valueColor = ta.getColor(R.styleable.CustomSettingStyle4_valueColor, Color.BLACK);
        unit = ta.getString(R.styleable.CustomSettingStyle4_unit);
        value = ta.getString(R.styleable.CustomSettingStyle4_value);
        subTitle = ta.getString(R.styleable.CustomSettingStyle4_subTitle);
        ta.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.custom_setting_s4,this, false);

        leftIconView = view.findViewById(R.id.set_icon);
        titleView = view.findViewById(R.id.set_title);
        unitView = view.findViewById(R.id.set_unit);
        valueView = view.findViewById(R.id.set_value);
        rightIconView = view.findViewById(R.id.set_right_icon);
        subTitleView = view.findViewById(R.id.set_sub_title);
        leftIconView.setImageResource(leftIcon);
        leftIconView.setBackgroundColor(leftIconColor);
        rightIconView.setImageResource(rightIcon);
        titleView.setText(title);
        unitView.setText(unit);
        valueView.setText(value);
        valueView.setTextColor(valueColor);
        // The subtitle takes space only when it has text: null or "" hides it, while a single
        // space counts as text and shows it.
        if(subTitle!=null&&!subTitle.equals("")) {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subTitle);
        } else {
            subTitleView.setVisibility(GONE);
        }
        addView(view);
    }

    public ImageView getLeftIconView() {
        return leftIconView;
    }

    public ImageView getRightIconView() {
        return rightIconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getUnitView() {
        return unitView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public CustomSettingStyle4 setLeftIcon(int leftIcon) {
        this.leftIconView.setImageResource(leftIcon);
        return this;
    }

    public CustomSettingStyle4 setRightIcon(int rightIcon) {
        this.rightIconView.setImageResource(rightIcon);
        return this;
    }

    /**
     * Sets the background behind the left icon, matching how leftIconColor is applied in the
     * constructor.
     */
    public CustomSettingStyle4 setLeftIconColor(int leftIconColor) {
        this.leftIconView.setBackgroundColor(leftIconColor);
        return this;
    }

    public CustomSettingStyle4 setTitle(String title) {
        this.titleView.setText(title);
        return this;
    }

    public CustomSettingStyle4 setUnit(String unit) {
        this.unitView.setText(unit);
        return this;
    }

    public CustomSettingStyle4 setValue(String value) {
        this.valueView.setText(value);
        return this;
    }

    public CustomSettingStyle4 setValueColor(int valueColor) {
        this.valueView.setTextColor(valueColor);
        return this;
    }

    /**
     * There is no subtitle setter; text set through this view does not change its visibility, so a
     * row built without a subtitle stays hidden until the caller also makes the view visible.
     */
    public TextView getSubTitleView() {
        return subTitleView;
    }
}
