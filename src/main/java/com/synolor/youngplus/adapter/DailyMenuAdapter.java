/*
 * Binds each daily menu entry to a row by copying its title, time and content into the title, time
 * and content text views.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.DailyMenuBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class DailyMenuAdapter extends CommonAdapter<DailyMenuBean> {
    public DailyMenuAdapter(Context context, List<DailyMenuBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public DailyMenuAdapter(Context context, List<DailyMenuBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, DailyMenuBean item, final int position) {
        // The setText calls chain because each returns the holder. The row layout must define all
        // three ids.
        holder.setText(R.id.title, item.getTitle())
                .setText(R.id.time, item.getTime())
                .setText(R.id.content, item.getContent());
    }
}
