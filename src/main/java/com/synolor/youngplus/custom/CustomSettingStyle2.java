/*
 * Builds a settings row with a title, subtitle, optional round image, right icon and optional
 * separator, configured from the CustomSettingStyle2 styleable. Every constructor passes its
 * arguments to the matching LinearLayout constructor and then runs init, which reads the
 * attributes, inflates custom_setting_s2, fills the views and adds the inflated root as a child.
 * The fields keep the XML values while the chained setters and hideRightIcon change only the
 * views, and the getters hand out the title, subtitle and image views for further changes.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolor.youngplus.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CustomSettingStyle2 extends LinearLayout {

    private int rightIcon;
    private int circleImg;
    private String title;
    private String subTitle;
    private boolean hasSep;
    private boolean hasImg;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView rightIconView;
    private View view;
    private View sepView;
    private CircleImageView circleImgView;

    public CustomSettingStyle2(Context context) {
        super(context);
        init(context, null);
    }

    public CustomSettingStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSettingStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, so this overload is
     * usable only on those versions.
     */
    public CustomSettingStyle2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Must run after super so the layout exists before addView; with null attrs every read falls
     * back to its default, giving the yp_right icon, the launcher image, null texts and both flags
     * false.
     */
    private void init(Context context, AttributeSet attrs){
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingStyle2);
        rightIcon = ta.getResourceId(R.styleable.CustomSettingStyle2_rightIcon, R.drawable.yp_right);
        circleImg = ta.getResourceId(R.styleable.CustomSettingStyle2_circleImg, R.mipmap.ic_launcher);
        title = ta.getString(R.styleable.CustomSettingStyle2_titleText);
        subTitle = ta.getString(R.styleable.CustomSettingStyle2_subTitle);
        hasSep = ta.getBoolean(R.styleable.CustomSettingStyle2_hasSep, false);
        hasImg = ta.getBoolean(R.styleable.CustomSettingStyle2_hasImg, false);
        ta.recycle();

        // Passing this as parent with attachToRoot false lets the XML layout_ attributes become
        // LayoutParams for this LinearLayout, while addView below does the actual attaching.
        view = LayoutInflater.from(context).inflate(R.layout.custom_setting_s2,this, false);
        rightIconView = view.findViewById(R.id.right_icon);
        titleView = view.findViewById(R.id.title);
        subTitleView = view.findViewById(R.id.sub_title);
        sepView = view.findViewById(R.id.sep);
        circleImgView = view.findViewById(R.id.circle_img);
        rightIconView.setImageResource(rightIcon);

        titleView.setText(title);
        subTitleView.setText(subTitle);
        sepView.setVisibility(hasSep?VISIBLE:GONE);
        // The circle image is only loaded when it will be shown; with hasImg false the circleImg
        // resource is read but never applied.
        if(hasImg){
            circleImgView.setVisibility(VISIBLE);
            circleImgView.setImageResource(circleImg);
        } else {
            circleImgView.setVisibility(GONE);
        }
        addView(view);
    }

    public CustomSettingStyle2 setRightIcon(int resId) {
        rightIconView.setImageResource(resId);
        return this;
    }

    public CustomSettingStyle2 setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Writes into the subtitle view, the same one filled from the subTitle attribute.
     */
    public CustomSettingStyle2 setContent(String content) {
        subTitleView.setText(content);
        return this;
    }

    /**
     * Unlike the XML flag this can show or hide the separator at any time; false removes it from
     * layout.
     */
    public CustomSettingStyle2 addSep(boolean sep) {
        sepView.setVisibility(sep?VISIBLE:GONE);
        return this;
    }

    public CircleImageView getCircleImgView() {
        return circleImgView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    /**
     * The class offers no counterpart to show the icon again, and no getter for the icon view.
     */
    public CustomSettingStyle2 hideRightIcon(){
        rightIconView.setVisibility(GONE);
        return this;
    }
}
