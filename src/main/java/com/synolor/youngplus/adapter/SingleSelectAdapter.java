/*
 * Shows a single-choice list whose rows have a title, optional content, an optional image and a
 * status icon. The row at selectPosition shows the success drawable; every other row shows
 * icon_single_select_dark.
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

public class SingleSelectAdapter extends CommonAdapter<SingleSelectBean> {
    /**
     * Starts at 0, so the first row shows as chosen until setSelectPosition changes it.
     */
    private int selectPosition = 0;

    public SingleSelectAdapter(Context context, List<SingleSelectBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public SingleSelectAdapter(Context context, List<SingleSelectBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, SingleSelectBean item, int position) {
        holder.setText(R.id.title, item.getTitle());
        // A null content, or an image id of zero or less, leaves that view untouched, so it keeps
        // whatever the layout or an earlier bind put there.
        if (item.getContent() != null)
            holder.setText(R.id.content, item.getContent());
        if (item.getImageRes() > 0)
            holder.setImageResource(R.id.image, item.getImageRes());
        ImageView status = holder.getView(R.id.status);
        if (position == selectPosition) {
            status.setImageResource(R.drawable.success);
        } else {
            status.setImageResource(R.drawable.icon_single_select_dark);
        }
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // All rows are rebound so that both the previous and the new selection are repainted.
        notifyDataSetChanged();
    }
}
