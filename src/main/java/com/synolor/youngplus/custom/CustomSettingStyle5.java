/*
 * Builds a settings row with a title, a Switch and an optional separator, configured from the
 * CustomSettingStyle5 styleable. The constructor reads the title, separator flag and initial
 * switch state, inflates custom_setting_s5 with this as layout parent, applies them and adds the
 * root. Chained setters change the views afterwards, and getSwitchView lets callers attach their
 * own change listener.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.synolor.youngplus.R;

public class CustomSettingStyle5 extends LinearLayout {

    private String title;
    private boolean hasSep;
    private boolean isOn;

    private TextView titleView;
    private Switch switchView;
    private View sepView;

    public CustomSettingStyle5(Context context) {
        this(context, null);
    }

    public CustomSettingStyle5(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSettingStyle5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingStyle5);
        title = ta.getString(R.styleable.CustomSettingStyle5_titleText);
        hasSep = ta.getBoolean(R.styleable.CustomSettingStyle5_hasSep, false);
        // The switch starts off when isOn is missing.
        isOn = ta.getBoolean(R.styleable.CustomSettingStyle5_isOn,false);
        ta.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.custom_setting_s5, this, false);

        titleView = view.findViewById(R.id.title);
        switchView = view.findViewById(R.id.switch1);
        sepView = view.findViewById(R.id.sep);
        titleView.setText(title);
        sepView.setVisibility(hasSep? VISIBLE: GONE);
        // Set before any caller can register a listener, so this initial state is not reported to
        // one.
        switchView.setChecked(isOn);

        addView(view);
    }

    public CustomSettingStyle5 setTitle(String title) {
        this.titleView.setText(title);
        return this;
    }

    /**
     * Switch.setChecked notifies an attached OnCheckedChangeListener when the state actually
     * changes, so calling it from inside that listener can trigger it again.
     */
    public CustomSettingStyle5 setChecked(boolean checked) {
        this.switchView.setChecked(checked);
        return this;
    }

    public CustomSettingStyle5 setSep(boolean flag) {
        this.sepView.setVisibility(flag?VISIBLE:GONE);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Switch getSwitchView() {
        return switchView;
    }
}
