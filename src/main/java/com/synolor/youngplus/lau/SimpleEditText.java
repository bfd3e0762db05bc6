/*
 * A compound input view: a LinearLayout that inflates a label TextView and an EditText from a
 * custom layout and configures them once in init from XML attributes. The attributes set the label
 * text and width, the hint, an input type code and a line count. After construction, callers read
 * or set the text and can reach the two inner views for further styling.
 */
package com.synolor.youngplus.lau;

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

public class SimpleEditText extends LinearLayout {
    private View view;
    private TextView textView;
    private EditText editText;

    private String title;
    private String hint;
    /**
     * Pixels read with getLayoutDimension; match_parent and wrap_content come back negative, and
     * those values or 0 leave the label at its layout width.
     */
    private int textWidth;
    private int inputType; // 1 是文字，2 是數字，3 小數，4 密碼
    private int editLines; // 行数

    public SimpleEditText(Context context) {
        super(context);
        // With a null AttributeSet every attribute takes its default: width 0, one line, text
        // input, and a null title and hint.
        init(context, null);
    }

    public SimpleEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public SimpleEditText(Context context, AttributeSet attributeSet, int def) {
        super(context, attributeSet, def);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SimpleEditText);
        textWidth = typedArray.getLayoutDimension(R.styleable.SimpleEditText_textWidth, 0);
        editLines = typedArray.getInt(R.styleable.SimpleEditText_editLines, 1);
        title = typedArray.getString(R.styleable.SimpleEditText_titleText);
        hint = typedArray.getString(R.styleable.SimpleEditText_hint);
        inputType = typedArray.getInt(R.styleable.SimpleEditText_inputType, 1);
        // Recycling returns the TypedArray to the system pool; its values have already been copied
        // into fields above.
        typedArray.recycle();//避免内存泄露

        // The parent is passed only so the root's layout params are built for this LinearLayout;
        // it is attached by addView at the end, after configuration.
        view = LayoutInflater.from(context).inflate(R.layout.custom_simple_edittext,this,false);
        textView = view.findViewById(R.id.textView);
        if (textWidth > 0) textView.setWidth(textWidth);
        textView.setText(title);
        editText = view.findViewById(R.id.editText);
        editText.setHint(hint);
        // Codes outside 1 to 4 match no case and keep whatever input type the layout file gives.
        switch (inputType) {
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 4:
                // The password variation only applies with the text class, so both flags are
                // combined.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
        // With 1, the field is forced to a single scrolling line; for example editLines 3 allows
        // wrapping, and setLines below makes the field exactly three rows tall.
        if (editLines == 1) {
            editText.setSingleLine(true);
            editText.setMaxLines(editLines);
        } else {
            editText.setSingleLine(false);
        }
        editText.setLines(editLines);
        addView(view);
    }

    public TextView getTextView() {
        return textView;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getValue() {
        // Returns the current text as a plain String copy, an empty string when the field is
        // empty.
        return editText.getText().toString();
    }

    public void setValue(String value) {
        editText.setText(value);
    }
}
