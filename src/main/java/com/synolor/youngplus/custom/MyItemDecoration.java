/*
 * Draws a one-pixel divider under each child the RecyclerView currently shows, after the items
 * themselves are drawn. The divider spans the list's width inside its left and right padding. The
 * list calls onDrawOver on each draw pass, so the lines follow the children as they scroll.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;

/**
 * 用于给RecyclerView设置记录的分隔线
 **/

public class MyItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public MyItemDecoration(Context context){
        super();
        this.context = context;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // The drawable is looked up from the constructor's context on every draw; if it comes back
        // null, the loop still runs but draws nothing.
        Drawable mDivider = ContextCompat.getDrawable(context, R.drawable.sep_line);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + 1;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
