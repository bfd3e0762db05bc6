/*
 * Sets item margins for a RecyclerView during each overlay draw pass rather than through
 * getItemOffsets. On every pass it walks the currently attached children, gives each the same
 * margin on the left, top and bottom with none on the right, and adds a right margin only to the
 * last attached child, then writes the params back.
 */
package com.synolor.youngplus.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.lau.LauUtil;

public class HomeServiceItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    public HomeServiceItemDecoration(Context context){
        this.context = context;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int itemCount = parent.getChildCount();
        for(int i =0; i<itemCount;i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The margin is whatever LauUtil.dip2px gives for 15, used for every side that gets
            // one.
            int margin = LauUtil.dip2px(context, 15.0F);
            params.leftMargin = margin;
            params.rightMargin = 0;
            params.topMargin = margin;
            params.bottomMargin = margin;
            // The index counts attached children, not adapter positions; with 3 children attached
            // only index 2 gets the right margin, whichever adapter item it holds.
            if(i == itemCount -1) {
                params.rightMargin = margin;
            }
            view.setLayoutParams(params);
        }
    }
}
