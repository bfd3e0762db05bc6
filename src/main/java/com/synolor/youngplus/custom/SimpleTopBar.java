/*
 * Builds a top navigation bar by inflating one of two layouts and adding it to this LinearLayout.
 * init reads the XML attributes and picks the search layout or the simple layout from barType. It
 * then shows and fills the matching icon, text and title views. On Lollipop and later, it makes
 * the inflated root taller by the status bar height so the status_bar spacer fits. The setters
 * return this for chaining, and several check barType first, because views that belong only to the
 * simple layout stay null in the search style.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.synolor.youngplus.R;

/**
 * 上部导航栏
 **/

public class SimpleTopBar extends LinearLayout {

    /**
     * Values for the parentType attribute; they pick which branch in init adds the status bar
     * height.
     */
    public final int TYPE_LINEAR_LAYOUT = 1;

    public final  int TYPE_RELATIVE_LAYOUT = 2;

    public final int TYPE_CONSTRAIN_LAYOUT = 3;

    /**
     * Values for the barType attribute. STYLE_SEARCH inflates the search layout; the others use
     * the simple layout with different left and right controls.
     */
    public final int STYLE_IMAGE = 1;

    public final int STYLE_TEXT = 2;

    public final int STYLE_SEARCH = 3;

    public final int STYLE_NORMAL = 4;

    public final int STYLE_BOTH_TEXT = 5;

    /**
     * The inflated root: init resizes it and hideLeftIcon pads it.
     */
    private View view;

    /**
     * Spacer in the simple layout, sized to the status bar height. It stays null in the search
     * style, so each use checks for null first.
     */
    private View status_bar;

    private ImageView leftIconView, rightIconView;
    private EditText searchEditView;
    private TextView titleView;
    private ImageView titleIconView;
    private TextView rightTextView, leftTextView;

    private CustomTopBarDatePicker titleDatePicker;

    /**
     * Attribute values read once in init; the setters later change the views directly and never
     * update these fields.
     */
    private int leftIcon;
    private int rightIcon;
    private String title;
    private int titleIcon;
    private String leftText, rightText;

    private String hint;

    private int barType ;
    private int parentType;

    public SimpleTopBar(Context context) {
        super(context);
        init(context, null);
    }

    public SimpleTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SimpleTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SimpleTopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SimpleTopBar);
        // Defaults when an attribute is missing: back_dark and add_dark for the side icons,
        // yp_logo_top for the title icon, and the linear parent type.
        leftIcon = array.getResourceId(R.styleable.SimpleTopBar_leftIcon, R.drawable.back_dark);
        rightIcon = array.getResourceId(R.styleable.SimpleTopBar_rightIcon, R.drawable.add_dark);
        title = array.getString(R.styleable.SimpleTopBar_titleText);
        titleIcon = array.getResourceId(R.styleable.SimpleTopBar_titleIcon, R.drawable.yp_logo_top);
        leftText = array.getString(R.styleable.SimpleTopBar_leftText);
        rightText = array.getString(R.styleable.SimpleTopBar_rightText);
        // An unset style draws the image style.
        barType = array.getInt(R.styleable.SimpleTopBar_barType, STYLE_IMAGE);
        parentType = array.getInt(R.styleable.SimpleTopBar_parentType, TYPE_LINEAR_LAYOUT);
        hint = array.getString(R.styleable.SimpleTopBar_hint);
        array.recycle();

        // The search style binds only the left icon, the edit box and the right icon; the right
        // icon stays hidden until setRightIcon shows it.
        if (barType == STYLE_SEARCH) {
            view = LayoutInflater.from(context).inflate(R.layout.topbar_search2, this, false);
            leftIconView = view.findViewById(R.id.left_icon);
            searchEditView = view.findViewById(R.id.search_edit);
            rightIconView = view.findViewById(R.id.right_icon);
            searchEditView.setHint(hint);
            rightIconView.setImageResource(rightIcon);
            rightIconView.setVisibility(GONE);
            leftIconView.setImageResource(leftIcon);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.topbar_simple, this, false);

            leftIconView = view.findViewById(R.id.left_icon);
            rightIconView = view.findViewById(R.id.right_icon);
            titleView = view.findViewById(R.id.title);
            titleIconView = view.findViewById(R.id.title_icon);
            leftTextView = view.findViewById(R.id.left_text);
            rightTextView = view.findViewById(R.id.right_text);
            status_bar = view.findViewById(R.id.status_bar);
            titleDatePicker = view.findViewById(R.id.title_datepicker);

            // Right side for each style: image shows the right icon, normal hides both right
            // controls, both-text swaps both side icons for text, and every other value shows the
            // right text.
            if (barType == STYLE_IMAGE) {
                rightTextView.setVisibility(GONE);
                rightIconView.setVisibility(VISIBLE);
                rightIconView.setImageResource(rightIcon);
            } else if (barType == STYLE_NORMAL) {
                rightIconView.setVisibility(GONE);
                rightTextView.setVisibility(GONE);
            } else if (barType == STYLE_BOTH_TEXT) {
                leftIconView.setVisibility(GONE);
                leftTextView.setVisibility(VISIBLE);
                leftTextView.setText(leftText);

                rightTextView.setVisibility(VISIBLE);
                rightIconView.setVisibility(GONE);
                rightTextView.setText(rightText);
            } else {
                // STYLE_TEXT and any other value
                rightIconView.setVisibility(GONE);
                rightTextView.setVisibility(VISIBLE);
                rightTextView.setText(rightText);
            }
            // The left icon and titles are set in every simple style, though both-text keeps that
            // icon hidden. The title goes to both the text view and the date picker; which one
            // shows is left to the layout until a title setter picks one.
            leftIconView.setImageResource(leftIcon);
            titleView.setText(title);
            titleDatePicker.setTitle(title);
            titleIconView.setImageResource(titleIcon);
        }

        // The inflated bar is made taller by the status bar height, and the status_bar spacer
        // takes exactly that height. The bar's own content keeps its original height below it. For
        // example, 48 + 24 gives 72 px. This adds up only when the layout root has a fixed height.
        // The view is inflated against this bar, so whatever the parent type its params are
        // LinearLayout params, read here as plain ViewGroup params where the type is not linear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A parentType outside the three constants skips the resize, so the bar keeps its
            // inflated height and the spacer keeps its layout height.
            switch (parentType) {
                case TYPE_LINEAR_LAYOUT:
                    LayoutParams linearLayoutParams = (LayoutParams) view.getLayoutParams();
                    int linearHeight = linearLayoutParams.height;
                    int linearStatusBarHeight = BarUtils.getStatusBarHeight();
                    linearLayoutParams.height = linearHeight + linearStatusBarHeight;
                    view.setLayoutParams(linearLayoutParams);

                    if (status_bar != null) {
                        status_bar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, linearStatusBarHeight));
                    }
                    break;
                case TYPE_RELATIVE_LAYOUT:
                    ViewGroup.LayoutParams relativeLayoutParams = view.getLayoutParams();
                    int relativeHeight = relativeLayoutParams.height;
                    int relativeStatusBarHeight = BarUtils.getStatusBarHeight();
                    relativeLayoutParams.height = relativeHeight + relativeStatusBarHeight;
                    view.setLayoutParams(relativeLayoutParams);

                    if (status_bar != null) {
                        status_bar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, relativeStatusBarHeight));
                    }
                    break;
                case TYPE_CONSTRAIN_LAYOUT:
                    ViewGroup.LayoutParams constraintLayoutParams = view.getLayoutParams();
                    int constraintHeight = constraintLayoutParams.height;
                    int constraintStatusBarHeight = BarUtils.getStatusBarHeight();
                    constraintLayoutParams.height = constraintHeight + constraintStatusBarHeight;
                    view.setLayoutParams(constraintLayoutParams);

                    if (status_bar != null) {
                        status_bar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, constraintStatusBarHeight));
                    }
                    break;
            }
        }
        // The root is added after its params are final, so its first measure already uses the
        // taller height.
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

    public ImageView getTitleIconView() {
        return titleIconView;
    }

    public CustomTopBarDatePicker getTitleDatePicker() {
        return titleDatePicker;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * Shows the title as plain text and hides the icon and date picker. This method and the next
     * two each show one of the three title views and hide the other two. Nothing happens in the
     * search style.
     */
    public SimpleTopBar setTitle(String title) {
        if (barType != STYLE_SEARCH) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
            titleIconView.setVisibility(GONE);
            titleDatePicker.setVisibility(GONE);
        }
        return this;
    }

    public SimpleTopBar setTitleIcon(int icon) {
        if(barType != STYLE_SEARCH) {
            titleView.setVisibility(GONE);
            titleIconView.setVisibility(VISIBLE);
            titleIconView.setImageResource(icon);
            titleDatePicker.setVisibility(GONE);
        }
        return this;
    }

    /**
     * Shows the date picker as the title and sets its text; nothing happens in the search style.
     */
    public SimpleTopBar setTitleDatePickerText(String text) {
        if(barType != STYLE_SEARCH) {
            titleView.setVisibility(GONE);
            titleIconView.setVisibility(GONE);
            titleDatePicker.setVisibility(VISIBLE);
            titleDatePicker.setTitle(text);
        }
        return this;
    }

    /**
     * Takes effect only in the both-text style; every other style keeps the left icon.
     */
    public SimpleTopBar setLeftText(String text) {
        if (barType == STYLE_BOTH_TEXT) {
            leftIconView.setVisibility(GONE);
            leftTextView.setVisibility(VISIBLE);
            leftTextView.setText(text);
        }
        return this;
    }

    /**
     * Only STYLE_TEXT is updated here; in the both-text style, the right text set by init stays as
     * it was.
     */
    public SimpleTopBar setRightText(String text) {
        if (barType == STYLE_TEXT) {
            rightIconView.setVisibility(GONE);
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(text);
        }
        return this;
    }

    /**
     * The image style swaps the text for the icon, and the search style shows the icon that init
     * hid; every other style ignores the call.
     */
    public SimpleTopBar setRightIcon(int icon) {
        if (barType == STYLE_IMAGE) {
            rightTextView.setVisibility(GONE);
            rightIconView.setVisibility(VISIBLE);
            rightIconView.setImageResource(icon);
        } else if (barType == STYLE_SEARCH) {
            rightIconView.setVisibility(VISIBLE);
            rightIconView.setImageResource(icon);
        }
        return this;
    }

    public EditText getSearchEditView() {
        return searchEditView;
    }

    /**
     * Requires the search style, the only one that binds searchEditView.
     */
    public SimpleTopBar setHint(String hint) {
        searchEditView.setHint(hint);
        return this;
    }

    /**
     * In the search style, the root also gets 15 dp horizontal and 11 dp vertical padding,
     * converted to pixels, once the left icon is gone.
     */
    public SimpleTopBar hideLeftIcon() {
        leftIconView.setVisibility(GONE);
        if (barType==STYLE_SEARCH) {
            view.setPadding(ConvertUtils.dp2px(15), ConvertUtils.dp2px(11), ConvertUtils.dp2px(15), ConvertUtils.dp2px(11));
        }
        return this;
    }

    public SimpleTopBar hideRightIcon() {
        rightIconView.setVisibility(GONE);
        return this;
    }

    public SimpleTopBar setStatusBarBackground(int res) {
        if (status_bar != null) {
            status_bar.setBackgroundResource(res);
        }
        return this;
    }
}
