/*
 * Binds each selectable row: a CustomPoint filled with the item's color, and a title taken from
 * the item's option bean when there is one, or else from the item itself.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.DialogSelectBean;
import com.synolor.youngplus.custom.CustomPoint;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;

import java.util.List;

public class DialogSelectAdapter extends CommonAdapter<DialogSelectBean> {
    public DialogSelectAdapter(Context context, List<DialogSelectBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public DialogSelectAdapter(Context context, List<DialogSelectBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, DialogSelectBean item, int position) {
        CustomPoint point = holder.getView(R.id.select_point);
        // getColor() here is a color resource id, resolved through the context's resources, not a
        // raw color value. Each bind also logs it under the tag "ORM".
        point.setFillColor(context.getResources().getColor(item.getColor()));
        Log.i("ORM", "convert: color = " + item.getColor());
        // A non-null option bean takes precedence over the item's own title.
        if (item.getOptionBean() == null) {
            holder.setText(R.id.select_title, item.getTitle());
        } else {
            holder.setText(R.id.select_title, item.getOptionBean().getText());
        }
    }
}
