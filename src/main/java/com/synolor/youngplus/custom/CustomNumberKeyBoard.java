/*
 * Numeric keypad view that keeps the number being typed as the text of one label and edits it in
 * place on each key press. The constructor reads style attributes, inflates the keypad layout,
 * applies the colour and labels, and routes the ten digit keys, the point key and the delete key
 * to this view's own onClick. Cancel and confirm do nothing until setNegative and setPositive
 * attach callbacks; confirm hands the current text, minus a trailing point, to the caller.
 * setValue and setStyleColor can be called after construction to seed the number or recolour the
 * keypad.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.youngplus.R;

public class CustomNumberKeyBoard extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View view;

    private TextView number0;
    private TextView number1;
    private TextView number2;
    private TextView number3;
    private TextView number4;
    private TextView number5;
    private TextView number6;
    private TextView number7;
    private TextView number8;
    private TextView number9;
    private TextView numberPoint;
    private LinearLayout numberDelete;
    private TextView numberCancel;
    private TextView numberConfirm;
    private TextView numberValue;
    private View numberValueBorder;
    private TextView numberUnit;

    private int styleColor;
    private String cancelText;
    private String unit;
    private String confirmText;

    public CustomNumberKeyBoard(Context context) {
        this(context, null);
    }

    public CustomNumberKeyBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumberKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With the one-argument constructor attrs is null, so every attribute falls back: the
        // colour to black and the three strings to null, which the labels show as empty text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomNumberKeyBoard);
        styleColor = typedArray.getColor(R.styleable.CustomNumberKeyBoard_styleColor, Color.BLACK);
        cancelText = typedArray.getString(R.styleable.CustomNumberKeyBoard_cancelText);
        unit = typedArray.getString(R.styleable.CustomNumberKeyBoard_unit);
        confirmText = typedArray.getString(R.styleable.CustomNumberKeyBoard_confirmText);
        // Every value is copied into a field before this point, because the TypedArray must not be
        // read after it is recycled.
        typedArray.recycle();
        // Inflating with this as parent but without attaching gives the layout root LinearLayout
        // params; the root is attached by addView at the end of the constructor.
        view = LayoutInflater.from(context).inflate(R.layout.keyboard_number, this, false);
        number0 = view.findViewById(R.id.number_0);
        number1 = view.findViewById(R.id.number_1);
        number2 = view.findViewById(R.id.number_2);
        number3 = view.findViewById(R.id.number_3);
        number4 = view.findViewById(R.id.number_4);
        number5 = view.findViewById(R.id.number_5);
        number6 = view.findViewById(R.id.number_6);
        number7 = view.findViewById(R.id.number_7);
        number8 = view.findViewById(R.id.number_8);
        number9 = view.findViewById(R.id.number_9);
        numberPoint = view.findViewById(R.id.number_point);
        numberDelete = view.findViewById(R.id.number_delete);
        numberCancel = view.findViewById(R.id.number_cancel);
        numberConfirm = view.findViewById(R.id.number_confirm);
        numberValue = view.findViewById(R.id.number_value);
        numberValueBorder = view.findViewById(R.id.number_value_border);
        numberUnit = view.findViewById(R.id.number_unit);
        numberUnit.setText(unit);
        numberCancel.setText(cancelText);
        numberConfirm.setText(confirmText);
        numberValue.setTextColor(styleColor);
        numberConfirm.setBackgroundColor(styleColor);
        numberValueBorder.setBackgroundColor(styleColor);
        // Only the digit, point and delete keys go through onClick; cancel and confirm get their
        // own listeners from setNegative and setPositive.
        number0.setOnClickListener(this);
        number1.setOnClickListener(this);
        number2.setOnClickListener(this);
        number3.setOnClickListener(this);
        number4.setOnClickListener(this);
        number5.setOnClickListener(this);
        number6.setOnClickListener(this);
        number7.setOnClickListener(this);
        number8.setOnClickListener(this);
        number9.setOnClickListener(this);
        numberPoint.setOnClickListener(this);
        numberDelete.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View view) {
        // The displayed text is the only state: each case reads it, builds the new string and
        // writes it back through setValue.
        switch (view.getId()) {
            case R.id.number_0:
                String val = getValue();
                // Prevents leading zeros: pressing 0 on an empty or "0" display shows "0", while
                // "10" becomes "100".
                if (val.equals("") || val.equals("0")) {
                    setValue("0");
                } else {
                    setValue(val + "0");
                }
                break;
            case R.id.number_1:
                addNumber("1");
                break;
            case R.id.number_2:
                addNumber("2");
                break;
            case R.id.number_3:
                addNumber("3");
                break;
            case R.id.number_4:
                addNumber("4");
                break;
            case R.id.number_5:
                addNumber("5");
                break;
            case R.id.number_6:
                addNumber("6");
                break;
            case R.id.number_7:
                addNumber("7");
                break;
            case R.id.number_8:
                addNumber("8");
                break;
            case R.id.number_9:
                addNumber("9");
                break;
            case R.id.number_point:
                // Only one point is allowed; an empty display becomes "." with no leading zero,
                // and "0" becomes "0.".
                if (!getValue().contains(".")) {
                    setValue(getValue() + ".");
                }
                break;
            case R.id.number_delete:
                int len = getValue().length();
                // Deleting the last character resets the display to "0" rather than empty, so "7"
                // becomes "0" and "12.5" becomes "12.".
                if (len <= 1) {
                    setValue("0");
                } else {
                    setValue(getValue().substring(0, len - 1));
                }
                break;
            default:
                break;
        }

    }

    /**
     * A lone "0" is replaced rather than extended, so pressing 5 turns "0" into "5"; "0." is
     * longer than one character and becomes "0.5", and an empty display becomes "5".
     */
    private void addNumber(String value) {
        if (getValue().length() == 1 && getValue().equals("0")) {
            setValue(value);
        } else {
            setValue(getValue() + value);
        }
    }

    private String getValue() {
        return numberValue.getText().toString();
    }


    /**
     * The text is stored as given with no check, and later key presses edit it from there.
     */
    public void setValue(String value) {
        numberValue.setText(value);
    }


    /**
     * Returns this so calls can be chained with setUnit, setNegative and setPositive.
     */
    public CustomNumberKeyBoard setStyleColor(int color) {
        this.styleColor = color;
        numberValue.setTextColor(styleColor);
        numberConfirm.setBackgroundColor(styleColor);
        numberValueBorder.setBackgroundColor(styleColor);
        return this;
    }


    public CustomNumberKeyBoard setUnit(String unit) {
        numberUnit.setText(unit);
        return this;
    }


    /**
     * Replaces any earlier cancel listener; the listener must not be null, since it is called on
     * each click.
     */
    public CustomNumberKeyBoard setNegative(onCancel listener) {
        numberCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });
        return this;
    }

    public CustomNumberKeyBoard setPositive(onConfirm listener) {
        numberConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A number ending in a point is trimmed before it is reported, so "12." is
                // delivered as "12" and a display of just "." is delivered as an empty string.
                String value = getValue();
                if (value.contains(".")) {
                    int pIndex = value.indexOf(".");
                    int len = value.length();
                    if (pIndex == len - 1) {
                        value = value.substring(0, len - 1);
                    }
                }
                listener.onConfirm(value);
            }
        });
        return this;
    }


    public interface onCancel {
        void onCancel();
    }

    public interface onConfirm {
        void onConfirm(String value);
    }


}
