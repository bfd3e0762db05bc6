/*
 * Binds each WaterBean to a list row by copying its time and getMl strings into two text views;
 * both constructors pass their arguments straight to CommonAdapter.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.WaterBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class WaterRecordAdapter extends CommonAdapter<WaterBean> {
    public WaterRecordAdapter(Context context, List<WaterBean> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    public WaterRecordAdapter(Context context, List<WaterBean> dataList, int layoutId, RecyclerView recyclerView) {
        super(context, dataList, layoutId, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, WaterBean item, int position) {
        // Values are shown as stored, with nothing formatted or added here; the second setText is
        // chained onto the result of the first.
        holder.setText(R.id.water_time,item.getTime())
        .setText(R.id.water_ml,item.getMl());
    }
}
