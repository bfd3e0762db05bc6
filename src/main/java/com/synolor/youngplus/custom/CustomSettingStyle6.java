/*
 * Builds a labelled text input row from the CustomSettingStyle6 styleable: title, separator flag,
 * hint and an integer input kind. All constructors pass through the matching LinearLayout
 * constructor and then init, which inflates custom_setting_s6 with this as layout parent, maps the
 * integer kind to an Android input type and adds the root. getInputValue reads the typed text back
 * trimmed, and the getters expose the title and input views.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.youngplus.R;

public class CustomSettingStyle6 extends LinearLayout {

    private View view;
    private TextView titleView;
    private View sepView;
    private EditText inputView;

    private String title;
    private boolean hasSep;
    private String hint;
    private int inputType;

    public CustomSettingStyle6(Context context) {
        super(context);
        init(context, null);
    }

    public CustomSettingStyle6(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSettingStyle6(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomSettingStyle6(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs ){
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingStyle6);
        title = ta.getString(R.styleable.CustomSettingStyle6_titleText);
        hasSep = ta.getBoolean(R.styleable.CustomSettingStyle6_hasSep, false);
        hint = ta.getString(R.styleable.CustomSettingStyle6_hint);
        // Defaults to 1, plain text, when the attribute is missing.
        inputType = ta.getInt(R.styleable.CustomSettingStyle6_inputType,1);
        ta.recycle();

        view = LayoutInflater.from(context).inflate(R.layout.custom_setting_s6,this,false);
        titleView = view.findViewById(R.id.title);
        sepView = view.findViewById(R.id.sep);
        inputView = view.findViewById(R.id.input);

        // A null hint, from a missing attribute, leaves the field with no hint.
        inputView.setHint(hint);

        // Only 1 to 4 are mapped: 1 gives TYPE_CLASS_TEXT (1), 2 TYPE_CLASS_NUMBER (2), 3 a
        // decimal number (0x2000 | 2 = 8194) and 4 a password text field (0x80 | 1 = 129); any
        // other value leaves whatever input type the layout declares.
        switch (inputType){
            case 1:
                inputView.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                inputView.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                break;
            case 4:
                inputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
        }
        titleView.setText(title);
        sepView.setVisibility(hasSep?VISIBLE:GONE);

        addView(view);
    }

    public CustomSettingStyle6 setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CustomSettingStyle6 addSep(boolean flag) {
        sepView.setVisibility(flag?VISIBLE:GONE);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * Surrounding whitespace is removed, so "  12 " comes back as "12" and an input of only spaces
     * as "".
     */
    public String getInputValue() {
        return inputView.getText().toString().trim();
    }
}
