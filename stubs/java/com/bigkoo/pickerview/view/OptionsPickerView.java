// Stand-in for Android-PickerView's OptionsPickerView (not served here): a dialog of up to three option columns.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Up to three independent columns of options under a custom layout, shown as a dialog. The
 * columns are the views with ids options1, options2 and options3 in the custom layout: a
 * NumberPicker or a ListView is filled as it is, any other view is replaced by a NumberPicker.
 * Without an options1 there, three NumberPickers are added below the layout. A column without
 * items is hidden and reports index 0.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final String[] labels;
    private final View[] wheels = new View[3];
    @SuppressWarnings("unchecked")
    private final List<T>[] items = new List[3];
    private final int[] selection = new int[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes,
                             CustomListener customListener, String[] labels) {
        super(context);
        this.listener = listener;
        this.labels = labels;
        View custom = null;
        if (layoutRes != 0) {
            custom = LayoutInflater.from(context).inflate(layoutRes, container, false);
            container.addView(custom);
            for (int i = 0; i < wheels.length; i++) {
                wheels[i] = findWheel(custom, "options" + (i + 1));
            }
        }
        if (wheels[0] == null) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < wheels.length; i++) {
                wheels[i] = new NumberPicker(context);
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            container.addView(row);
        }
        for (int i = 0; i < wheels.length; i++) {
            fill(i);
        }
        if (custom != null && customListener != null) {
            customListener.customLayout(custom);
        }
    }

    /** Selects an item of the first column; a negative index selects the first item. */
    public void setSelectOptions(int option1) {
        selection[0] = Math.max(0, option1);
        fill(0);
    }

    public void setPicker(List<T> options1) {
        setNPicker(options1, null, null);
    }

    /** Fills the columns; a null list leaves its column empty. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        items[0] = options1;
        items[1] = options2;
        items[2] = options3;
        for (int i = 0; i < wheels.length; i++) {
            fill(i);
        }
    }

    /** Hands the index now chosen in each column to the listener at once. */
    public void returnData() {
        listener.onOptionsSelect(current(0), current(1), current(2), null);
    }

    private View findWheel(View root, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null || view instanceof NumberPicker || view instanceof AbsListView) {
            return view;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        NumberPicker picker = new NumberPicker(context);
        picker.setId(id);
        int index = parent.indexOfChild(view);
        parent.removeViewAt(index);
        parent.addView(picker, index, view.getLayoutParams());
        return picker;
    }

    private void fill(int i) {
        View wheel = wheels[i];
        List<T> list = items[i];
        if (wheel == null) {
            return;
        }
        boolean empty = list == null || list.isEmpty();
        wheel.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        String label = labels != null && i < labels.length && labels[i] != null ? labels[i] : "";
        String[] texts = new String[list.size()];
        for (int j = 0; j < texts.length; j++) {
            texts[j] = list.get(j) + label;
        }
        int position = Math.min(selection[i], texts.length - 1);
        if (wheel instanceof NumberPicker) {
            NumberPicker picker = (NumberPicker) wheel;
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
            picker.setWrapSelectorWheel(false);
            picker.setValue(position);
        } else {
            AbsListView listView = (AbsListView) wheel;
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, texts));
            listView.setItemChecked(position, true);
            listView.setSelection(position);
        }
    }

    private int current(int i) {
        if (wheels[i] == null || items[i] == null || items[i].isEmpty()) {
            return 0;
        }
        if (wheels[i] instanceof NumberPicker) {
            return ((NumberPicker) wheels[i]).getValue();
        }
        return Math.max(0, ((AbsListView) wheels[i]).getCheckedItemPosition());
    }
}
