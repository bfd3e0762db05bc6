// Stand-in for Android-PickerView's TimePickerView (not served here): a dialog of date and time wheels.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A bar with cancel and submit over one NumberPicker per shown column (year, month, day, hour,
 * minute, second). It starts on now; submit hands the chosen date, with the start's values in the
 * hidden columns, to the listener and dismisses; cancel only dismisses.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar date = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type,
                          String submitText, String cancelText, int submitColor, int cancelColor) {
        super(context);
        this.listener = listener;

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = barButton(cancelText, cancelColor, Gravity.START);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView submit = barButton(submitText, submitColor, Gravity.END);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's view argument is always null in this stub, whereas the library
                // passes the view that was clicked.
                listener.onTimeSelect(date.getTime(), null);
                dismiss();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        container.addView(bar);

        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || (i < type.length && type[i])) {
                final int field = FIELDS[i];
                wheels[i] = new NumberPicker(context);
                wheels[i].setWrapSelectorWheel(false);
                wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        select(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                    }
                });
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        container.addView(row);
        refresh();
    }

    /** Moves the wheels to the given date. */
    public void setDate(Calendar calendar) {
        date.setTimeInMillis(calendar.getTimeInMillis());
        refresh();
    }

    private TextView barButton(String text, int color, int gravity) {
        TextView button = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setGravity(gravity);
        button.setText(text);
        button.setTextColor(color);
        return button;
    }

    /** Sets one field, keeping the day within the month, e.g. 31 March to February gives the 28th or 29th. */
    private void select(int field, int value) {
        int day = field == Calendar.DAY_OF_MONTH ? value : date.get(Calendar.DAY_OF_MONTH);
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(field, value);
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                int field = FIELDS[i];
                int shift = field == Calendar.MONTH ? 1 : 0;
                wheels[i].setMinValue(field == Calendar.YEAR ? 1900 : date.getActualMinimum(field) + shift);
                wheels[i].setMaxValue(field == Calendar.YEAR ? 2100 : date.getActualMaximum(field) + shift);
                wheels[i].setValue(date.get(field) + shift);
            }
        }
    }
}
