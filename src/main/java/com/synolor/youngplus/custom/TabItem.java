/*
 * A bottom-bar tab made of an icon and a label, inflated from a layout and added to this
 * LinearLayout. The constructor reads the label, two colours and two images from XML. It then
 * applies the selected or unselected pair according to tabIsSelected, and setSelected and
 * setUnSelected switch the pair later.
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

/**
 * 底部导航栏的标签
 **/

public class TabItem extends LinearLayout {

    private Context context;

    private ImageView tabImageView;
    private TextView tabTextView;

    private String tabText;

    /**
     * Both colours default to black, so a tab without colour attributes looks the same whether
     * selected or not.
     */
    private int tabColorSelected, tabColorUnselected;
    private int tabImageSelected, tabImageUnselected;
    /**
     * Holds only the initial state; the two setters change the views but not this flag.
     */
    private boolean tabIsSelected;

    public TabItem(Context context) {
        this(context,null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Both images default to resource 0, which leaves the image view empty.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
        tabText = array.getString(R.styleable.TabItem_tabText);
        tabColorSelected = array.getColor(R.styleable.TabItem_tabColorSelected, Color.BLACK);
        tabColorUnselected = array.getColor(R.styleable.TabItem_tabColorUnselected, Color.BLACK);
        tabImageSelected = array.getResourceId(R.styleable.TabItem_tabImageSelected, 0);
        tabImageUnselected = array.getResourceId(R.styleable.TabItem_tabImageUnselected, 0);
        tabIsSelected = array.getBoolean(R.styleable.TabItem_tabIsSelected, false);
        array.recycle();

        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, this, false);
        tabImageView = view.findViewById(R.id.tab_image);
        tabTextView = view.findViewById(R.id.tab_text);
        tabTextView.setText(tabText);
        if (tabIsSelected) {
            setSelected();
        } else {
            setUnSelected();
        }
        addView(view);
    }

    /**
     * This is not View.setSelected(boolean): it takes no argument and leaves the view's selected
     * state alone, changing only the image and the text colour.
     */
    public void setSelected() {
        tabImageView.setImageResource(tabImageSelected);
        tabTextView.setTextColor(tabColorSelected);
    }

    public void setUnSelected() {
        tabImageView.setImageResource(tabImageUnselected);
        tabTextView.setTextColor(tabColorUnselected);
    }
}
