/*
 * Binds each food record row: a color swatch, the title, weight text, calorie count and a picture
 * that Picasso loads from the item's image string.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.CalorieBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FoodRecordAdapter extends CommonAdapter<CalorieBean> {
    public FoodRecordAdapter(Context context, List<CalorieBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public FoodRecordAdapter(Context context, List<CalorieBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, CalorieBean item, int position) {
        // Here getColor() is applied directly as a color value, unlike DialogSelectAdapter, which
        // resolves it as a resource id.
        holder.getView(R.id.food_color).setBackgroundColor(item.getColor());
        holder.setText(R.id.food_title, item.getTitle())
                .setText(R.id.food_weight, item.getContent())
                .setText(R.id.food_calorie, "" + item.getCalorie());
        // An empty image string clears the row's picture and any load still pending for it.
        // getImage() must not be null, or equals throws.
        if (!item.getImage().equals("")) {
            Picasso.get().load(item.getImage()).into((ImageView) holder.getView(R.id.food_image));
        } else {
            Picasso.get().load((String) null).into((ImageView) holder.getView(R.id.food_image));
        }
    }
}
