/*
 * Shows a list of plain strings with at most one highlighted row. The row at selectPosition gets
 * white text on the yp_pink background; every other row gets yp_light_black text on a transparent
 * background.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class FoodSelectTypeAdapter extends CommonAdapter<String> {
    /**
     * -1 matches no row position, so nothing is highlighted until setSelectPosition is called, and
     * getSelectPosition reports -1 until then.
     */
    private int selectPosition = -1;

    public FoodSelectTypeAdapter(Context context, List mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public FoodSelectTypeAdapter(Context context, List mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, String item, int position) {
        TextView tv = holder.getView(R.id.title);
        tv.setText(item);
        if (position == selectPosition) {
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundColor(context.getResources().getColor(R.color.yp_pink));
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.yp_light_black));
            tv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Every row is rebound because both the old and the new selected rows must be repainted.
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
