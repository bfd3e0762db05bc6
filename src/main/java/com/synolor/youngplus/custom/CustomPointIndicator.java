/*
 * Horizontal row of equal gray dots used as a page indicator, with one dot recoloured to mark the
 * current position. Only the count constructor builds the dots; setSelected later recolours them
 * all in one posted pass.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.synolor.youngplus.R;
import com.synolor.youngplus.lau.LauUtil;

public class CustomPointIndicator extends LinearLayout {

    private Context context;
    private int count;

    public CustomPointIndicator(Context context) {
        this(context, null);
    }

    public CustomPointIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPointIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Only this constructor creates dots; the layout constructors leave the row empty, and the
     * count cannot change afterwards.
     */
    public CustomPointIndicator(Context context, int count) {
        this(context, null);
        this.count = count;
        this.init();
    }

    private void init() {
        for (int i = 0; i < this.count; i++) {
            this.addView(indicatorPoint());
        }
    }

    private CustomPoint indicatorPoint() {
        // Each dot is 10dp square with 10 pixels, not dp, of margin on each side, so neighbouring
        // dots sit 20 pixels apart.
        int width = LauUtil.dip2px(context, 10.0F);
        CustomPoint point = new CustomPoint(context, width);
        point.setFillColor(context.getResources().getColor(R.color.yp_lighter_gray));
        LayoutParams params = new LayoutParams(width, width);
        params.leftMargin = 10;
        params.rightMargin = 10;
        point.setLayoutParams(params);
        return point;
    }

    public void setSelected(final int index) {
        // An index at or beyond the number of dots is ignored; a negative index passes this check
        // and leaves every dot gray.
        if (index < getChildCount()) {
            // The change is posted, so the colour update runs on the UI thread after the current
            // message. The chosen dot turns pink and every other dot gray.
            post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < getChildCount(); i++) {
                        ((CustomPoint) getChildAt(i)).setFillColor(context.getResources().getColor(i == index ? R.color.yp_pink : R.color.yp_lighter_gray));
                    }
                }
            });
        }
    }

}
