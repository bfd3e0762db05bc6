/*
 * Binds each product tile with a title and an image loaded by Picasso into service_img.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.ServicesBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductAdapter extends CommonAdapter<ServicesBean> {
    public ProductAdapter(Context context, List<ServicesBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public ProductAdapter(Context context, List<ServicesBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, ServicesBean item, int position) {
        holder.setText(R.id.service_title, item.getTitle());
        // Unlike HomeServicesAdapter, the image gets neither resize nor RGB_565, so Picasso
        // decodes it at its source size with the default bitmap config.
        Picasso.get().load(item.getImg()).into((ImageView) holder.getView(R.id.service_img));
    }
}
