/*
 * Keypad view with two number fields, each with its own unit label, where digit keys fill
 * whichever field has focus under fixed digit limits. The constructor reads style attributes,
 * inflates the layout, colours both fields and the confirm key, and routes the digit, point and
 * delete keys plus the two field areas to onClick. Tapping a field area sets focusIndex, which
 * addNumber and the delete branch read to pick a field; once the first field holds two digits,
 * further digits go to the second. Cancel and confirm act only after setNegative and setPositive
 * attach callbacks, and setHeader places extra views in a header container.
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

public class CustomNumberKeyBoard2 extends LinearLayout implements View.OnClickListener {
    /**
     * Field that receives input: 0 for the first, 1 for the second. It starts at 0 and changes
     * only when a field area is tapped, not when input moves on into the second field.
     */
    private int focusIndex = 0;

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

    private LinearLayout numberValuePart;
    private LinearLayout numberValuePart1;
    private final LinearLayout addHeader;

    private TextView numberValue;
    private View numberValueBorder;
    private TextView numberUnit;

    private TextView numberValue1;
    private View numberValueBorder1;
    private TextView numberUnit1;

    private int styleColor;
    private String cancelText;
    private String unit;
    private String unit1;
    private String confirmText;

    public CustomNumberKeyBoard2(Context context) {
        this(context, null);
    }

    public CustomNumberKeyBoard2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNumberKeyBoard2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With null attrs, as from the one-argument constructor, the colour defaults to black and
        // the four strings to null, shown as empty labels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomNumberKeyBoard2);
        styleColor = typedArray.getColor(R.styleable.CustomNumberKeyBoard2_styleColor, Color.BLACK);
        cancelText = typedArray
                .getString(R.styleable.CustomNumberKeyBoard2_cancelText);
        unit = typedArray.getString(R.styleable.CustomNumberKeyBoard2_unit);
        unit1 = typedArray.getString(R.styleable.CustomNumberKeyBoard2_unit1);
        confirmText = typedArray
                .getString(R.styleable.CustomNumberKeyBoard2_confirmText);
        typedArray.recycle();
        // Inflated with this as parent but not attached, so the root gets LinearLayout params;
        // addView at the end of the constructor attaches it.
        view = LayoutInflater.from(context).inflate(R.layout.keyboard_number2, this, false);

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

        numberValuePart = view.findViewById(R.id.number_value_part);
        numberValuePart1 = view.findViewById(R.id.number_value_part1);
        addHeader = view.findViewById(R.id.add_header);

        numberValue = view.findViewById(R.id.number_value);
        numberValueBorder = view.findViewById(R.id.number_value_border);
        numberUnit = view.findViewById(R.id.number_unit);

        numberValue1 = view.findViewById(R.id.number_value1);
        numberValueBorder1 = view.findViewById(R.id.number_value_border1);
        numberUnit1 = view.findViewById(R.id.number_unit1);

        numberUnit.setText(unit);
        numberUnit1.setText(unit1);
        numberCancel.setText(cancelText);
        numberConfirm.setText(confirmText);
        numberValue.setTextColor(styleColor);
        numberValue1.setTextColor(styleColor);
        numberConfirm.setBackgroundColor(styleColor);
        numberValueBorder.setBackgroundColor(styleColor);
        numberValueBorder1.setBackgroundColor(styleColor);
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
        // The field areas share this handler; tapping one only moves focus and edits neither
        // value.
        numberValuePart.setOnClickListener(this);
        numberValuePart1.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.number_0:
                addNumber("0");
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
            // The point key is registered but this case does nothing, so key input never puts a
            // point in either field.
            case R.id.number_point:
                break;
            case R.id.number_delete:
                // Delete removes one character from the focused side; with focus on the second
                // field it moves on to the first once the second is empty.
                if (focusIndex == 0) {
                    reduceNumberFor0();
                } else {
                    reduceNumberFor1();
                }
                break;
            case R.id.number_value_part:
                focusIndex = 0;
                break;
            case R.id.number_value_part1:
                focusIndex = 1;
                break;

        }

    }

    private void reduceNumberFor1() {
        // Deleting back from the second field: "12" and "3" gives "12" and "", and the next press
        // gives "1" and "".
        if (this.getValue1().equals("")) {
            int len = this.getValue().length();
            if (len > 0) {
                setValue(getValue().substring(0, len - 1));
            }
        } else {
            int len = this.getValue1().length();
            if (len > 0) {
                setValue1(getValue1().substring(0, len - 1));
            }
        }
    }

    private void reduceNumberFor0() {
        // An empty field stays empty rather than becoming "0".
        int len = this.getValue().length();
        if (len > 0) {
            setValue(getValue().substring(0, len - 1));
        }
    }


    /**
     * Focus 1 goes straight to the second field; any other value of focusIndex is treated as the
     * first field.
     */
    private void addNumber(String value) {
        if (this.focusIndex == 1) {
            this.addNumberFor1(value);
        } else {
            this.addNumberFor0(value);
        }
    }

    /**
     * The first field takes at most two digits: a second digit is accepted after a leading 0 or 1,
     * or after a leading 2 only if it is 0, 1 or 2, while a leading 3 to 9 takes no second digit.
     * For example 1 then 9 gives "19", 2 then 3 stays "2", and 7 then 1 stays "7".
     */
    private void addNumberFor0(String value) {

        int addNum = Integer.parseInt(value);
        // An empty field is read as 0, so its first digit is always accepted.
        String numberStr = getValue().equals("") ? "0" : getValue();
        // parseInt throws NumberFormatException if setValue has put non-digit text in the field,
        // so callers must seed it with digits only.
        int valueInt = Integer.parseInt(numberStr);
        if (getValue().length() < 2) {

            if (valueInt >= 2) {
                if (valueInt == 2) {
                    if (addNum < 3) {
                        setValue(getValue() + value);
                    }
                }
            } else {
                setValue(getValue() + value);
            }
        } else {

            // With two digits already present the digit goes to the second field under its limits
            // while focus stays on the first; "19" then 4 leaves "19" and makes the second field
            // "4".
            addNumberFor1(value);
        }

    }

    /**
     * The second field also takes at most two digits, and a second digit only after a leading 0 to
     * 5: 5 then 9 gives "59", while 6 then 0 stays "6". A third digit is dropped.
     */
    private void addNumberFor1(String value) {
        String numberStr = getValue1().equals("") ? "0" : getValue1();
        int valueInt = Integer.parseInt(numberStr);
        if (getValue1().length() < 2) {
            if (valueInt < 6) {
                setValue1(getValue1() + value);
            }
        }


    }

    private String getValue() {
        return numberValue.getText().toString();
    }

    private String getValue1() {
        return numberValue1.getText().toString();
    }


    /**
     * Writes the first field directly, bypassing the digit limits that key input applies.
     */
    public void setValue(String value) {
        numberValue.setText(value);
    }

    public void setValue1(String value) {
        numberValue1.setText(value);
    }


    public CustomNumberKeyBoard2 setStyleColor(int color) {
        this.styleColor = color;
        numberValue.setTextColor(styleColor);
        numberValueBorder.setBackgroundColor(styleColor);
        numberValue1.setTextColor(styleColor);
        numberValueBorder1.setBackgroundColor(styleColor);

        numberConfirm.setBackgroundColor(styleColor);
        return this;
    }

    public CustomNumberKeyBoard2 setUnit(String unit) {
        numberUnit.setText(unit);
        return this;
    }

    public CustomNumberKeyBoard2 setUnit1(String unit) {
        numberUnit1.setText(unit);
        return this;
    }

    public CustomNumberKeyBoard2 setNegative(onCancel listener) {
        numberCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });
        return this;
    }

    /**
     * Both fields are passed as typed, so either may be empty or a single digit; no padding or
     * parsing is done here.
     */
    public CustomNumberKeyBoard2 setPositive(onConfirm listener) {
        numberConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm(getValue(), getValue1());
            }
        });
        return this;
    }

    /**
     * Each call appends another child to the header container; earlier headers stay in place.
     */
    public void setHeader(View header) {
        addHeader.addView(header);
    }


    public interface onCancel {
        void onCancel();
    }

    public interface onConfirm {
        void onConfirm(String value, String value1);
    }


}
