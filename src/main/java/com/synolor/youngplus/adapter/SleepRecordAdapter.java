/*
 * Binds each sleep record row: a time text, hour and minute texts split from the value, and a
 * background highlight on one row when isNormal is set.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.SleepBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class SleepRecordAdapter extends CommonAdapter<SleepBean> {
    /**
     * Defaults to true. Only the constructor that takes a boolean can turn the highlight off.
     */
    private boolean isNormal = true;

    public SleepRecordAdapter(Context context, List<SleepBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public SleepRecordAdapter(Context context, List<SleepBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    public SleepRecordAdapter(Context context, List<SleepBean> mList, int mLayoutID, boolean isNormal) {
        super(context, mList, mLayoutID);
        this.isNormal = isNormal;
    }

    @Override
    protected void convert(Context context, CommonHolder holder, SleepBean item, int position) {
        holder.setText(R.id.sleep_time, item.getTime());
        // The value is split on colons, e.g. "7:30" gives hour "7" and minute "30". Extra parts,
        // as in "7:30:00", are ignored. A value without a colon leaves both views untouched.
        // getValue() must not be null.
        if (item.getValue().contains(":")) {
            String[] value = item.getValue().split(":");
            holder.setText(R.id.sleep_h, value[0])
                    .setText(R.id.sleep_m, value[1]);
        }
        // When isNormal is true, the second-to-last row gets the #2C1A48 background, e.g. row 8 of
        // 10. Other rows have none, also when a recycled row had it.
        if (position == (getItemCount() - 2) && isNormal) {
            holder.itemView.setBackgroundColor(Color.parseColor("#2C1A48"));
        } else {
            holder.itemView.setBackground(null);
        }
    }
}
