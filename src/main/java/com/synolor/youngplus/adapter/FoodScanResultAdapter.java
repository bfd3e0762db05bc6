/*
 * Binds each food result row and lets the user remove it. A row shows title, quantity and value
 * texts, a picture from a local file, and a delete button. The value decides whether the unit
 * label is shown and how large the value text is. A delete tap only calls the onDelete listener
 * with the row's position; taking the item out of the list is left to that listener.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.CalorieBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FoodScanResultAdapter extends CommonAdapter<CalorieBean> {
    /**
     * Set through setOnDeleteListener. While it is null, delete taps do nothing.
     */
    private onDelete onDeleteListener;

    public interface onDelete {
        void onDelete(int position);
    }

    public FoodScanResultAdapter(Context context, List<CalorieBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public FoodScanResultAdapter(Context context, List<CalorieBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, CalorieBean item, final int position) {
        holder.setText(R.id.food_title, item.getTitle())
                .setText(R.id.food_quantity, item.getContent())
                .setText(R.id.food_value, item.getValue());
        // A missing value or the fixed placeholder text counts as no amount set: the unit label is
        // hidden and the value text drops to 15sp. Any other value shows the unit at 20sp. Both
        // branches set both properties, so a recycled row never keeps the other state.
        if (item.getValue() == null || item.getValue().equals("未設定份量")) {
            holder.getView(R.id.food_unit).setVisibility(View.GONE);
            ((TextView) holder.getView(R.id.food_value)).setTextSize(15);
        } else {
            holder.getView(R.id.food_unit).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.food_value)).setTextSize(20);
        }
        // The image is a local file path; an empty path clears the row's picture and any load still
        // pending for it. getImagePath() must not be null.
        if (!item.getImagePath().equals("")) {
            File image = new File(item.getImagePath());
            Picasso.get().load(image).into((ImageView) holder.getView(R.id.food_image));
        } else {
            Picasso.get().load((File) null).into((ImageView) holder.getView(R.id.food_image));
        }
        holder.getView(R.id.food_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDeleteListener != null) {
                    // The position is the one captured when the row was bound. The listener is
                    // read at click time, so setting it after binding still takes effect.
                    onDeleteListener.onDelete(position);
                }
            }
        });
    }

    public void setOnDeleteListener(onDelete onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }
}
