/*
 * Binds each notification row: time, title and content texts, plus a status badge. The badge's
 * label and background are picked by matching the item's status against its list of options.
 * Tapping the badge reports the row position to the listener set through
 * setOnItemStatusClickListener.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.NotificationBean;
import com.synolor.youngplus.bean.NotificationOptionBean;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class NotificationAdapter extends CommonAdapter<NotificationBean> {
    public interface setOnItemStatusClickListener {
        void onStatusClick(int position);
    }

    /**
     * Badge background resources from API, indexed by the position of the matching option in the
     * item's option list.
     */
    private int[] STATUS_COLORS = API.STATUS_COLORS;
    private String[] STATUS_TEXT = {"未處理", "未服用", "已服用", "不服用"};
    private setOnItemStatusClickListener onItemStatusClickListener;

    public NotificationAdapter(Context context, List<NotificationBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public NotificationAdapter(Context context, List<NotificationBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, NotificationBean item, final int position) {
        holder.setText(R.id.notification_time, item.getTime())
                .setText(R.id.notification_title, item.getTitle())
                .setText(R.id.notification_content, item.getContent());
        LinearLayout status_part = holder.getView(R.id.notification_status_part);
        // The label and background come from the option whose value equals the status as a string,
        // e.g. status 2 matches "2". If several options match, the last one wins. With no match,
        // the row shows no label and no background.
        holder.setText(R.id.notification_status, "");
        status_part.setBackground(null);
        List<NotificationOptionBean> option_list = item.getOptionBeanList();
        // The option list and each option's value must be non-null, because size() and equals are
        // called on them.
        for (int i = 0; i < option_list.size(); i++) {
            if (option_list.get(i).getValue().equals("" + item.getStatus())) {
                holder.setText(R.id.notification_status, option_list.get(i).getText());
                // The modulo wraps option positions beyond the number of colors, e.g. with 4
                // colors the option at index 5 uses color 1.
                status_part.setBackgroundResource(STATUS_COLORS[i % STATUS_COLORS.length]);
            }
        }
        status_part.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set after binding. The reported
                // position is the one captured at bind time.
                if (onItemStatusClickListener != null)
                    onItemStatusClickListener.onStatusClick(position);
            }
        });
    }

    public void setOnItemStatusClickListener(setOnItemStatusClickListener onItemStatusClickListener) {
        this.onItemStatusClickListener = onItemStatusClickListener;
    }
}
