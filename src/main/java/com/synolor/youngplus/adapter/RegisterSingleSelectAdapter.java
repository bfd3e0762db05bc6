/*
 * Shows a single-choice list: the row at selectPosition gets the icon_single_select icon, and
 * every other row gets icon_single_select_dark.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.SingleSelectBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class RegisterSingleSelectAdapter extends CommonAdapter<SingleSelectBean> {
    /**
     * Starts at 0, so the first row appears chosen before any call. A value outside the list marks
     * no row.
     */
    private int selectPosition = 0;

    public RegisterSingleSelectAdapter(Context context, List<SingleSelectBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public RegisterSingleSelectAdapter(Context context, List<SingleSelectBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, SingleSelectBean item, int position) {
        holder.setText(R.id.text, item.getTitle());
        ImageView icon = holder.getView(R.id.icon);
        if (position == selectPosition) {
            icon.setImageResource(R.drawable.icon_single_select);
        } else {
            icon.setImageResource(R.drawable.icon_single_select_dark);
        }
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // All rows are rebound so that the old selection's icon reverts as the new one is marked.
        notifyDataSetChanged();
    }
}
