/*
 * Binds each sport record row: the title goes to the sport_type text, and the progress value,
 * color and text go to the RoundRectProgress in the same row.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.CSportBean;
import com.synolor.youngplus.custom.RoundRectProgress;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

/**
 * The row layout passed in must contain a sport_type text view and a sport_progress view. Both
 * constructors hand their arguments unchanged to CommonAdapter.
 */
public class CSportRecordAdapter extends CommonAdapter<CSportBean> {
    public CSportRecordAdapter(Context context, List<CSportBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public CSportRecordAdapter(Context context, List<CSportBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, CSportBean item, int position) {
        holder.setText(R.id.sport_type, item.getTitle());
        // sport_progress in the row layout must be a RoundRectProgress; any other view type
        // throws ClassCastException.
        RoundRectProgress progress = holder.getView(R.id.sport_progress);
        // Progress, color and text are all set on every bind, so a recycled row never keeps the
        // previous item's values.
        progress.setProgress(item.getProgress());
        progress.setProgressColor(item.getColor());
        progress.setText(item.getText());
    }
}
