/*
 * Binds each SportBean to a list row through convert, which receives that row's CommonHolder. The
 * type string picks a label and the fill colour of a CustomPoint dot. The time is shown in
 * brackets, and an "h:m" value is split into separate hour and minute text views.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.SportBean;
import com.synolor.youngplus.custom.CustomPoint;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class SportRecordAdapter extends CommonAdapter<SportBean> {
    public SportRecordAdapter(Context context, List<SportBean> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    public SportRecordAdapter(Context context, List<SportBean> dataList, int layoutId, RecyclerView recyclerView) {
        super(context, dataList, layoutId, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, SportBean item, int position) {
        CustomPoint customPoint = holder.getView(R.id.sport_point);
        // Only the strings low, medium and high set the label and colour; any other type matches
        // no case and leaves both as the row already has them.
        switch (item.getType()) {
            case "low": holder.setText(R.id.sport_degree,"低強度運動");customPoint.setFillColor(Color.parseColor("#BBE23C"));break;
            case "medium": holder.setText(R.id.sport_degree,"中強度運動");customPoint.setFillColor(Color.parseColor("#61B3FF"));break;
            case "high": holder.setText(R.id.sport_degree,"高強度運動");customPoint.setFillColor(Color.parseColor("#FFAF64"));break;
        }
        holder.setText(R.id.sport_time,"("+item.getTime()+")");
        // A value with no colon sets neither time field; "1:30" puts "1" in sport_h and "30" in
        // sport_m.
        if(item.getValue().contains(":")){
            String[] timeSplit = item.getValue().split(":");
            holder.setText(R.id.sport_h,timeSplit[0]).setText(R.id.sport_m,timeSplit[1]);
        }
    }

}
