/*
 * Binds each recommendation row by copying its title, recommendation text and date into text
 * views.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.RecommendationBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class RecommendationAdapter extends CommonAdapter<RecommendationBean> {
    public RecommendationAdapter(Context context, List<RecommendationBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public RecommendationAdapter(Context context, List<RecommendationBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, RecommendationBean item, int position) {
        // The ids are the notification_* ones, so the row layout passed in must define
        // notification_title, notification_content and notification_time. The date goes into the
        // time field.
        holder.setText(R.id.notification_title, item.getTitle())
                .setText(R.id.notification_content, item.getRecommendation())
                .setText(R.id.notification_time, item.getDate());
    }
}
