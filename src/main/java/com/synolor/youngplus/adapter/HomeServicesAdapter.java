/*
 * Binds each service tile with its title text and an image that Picasso loads into service_img.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolor.youngplus.R;
import com.synolor.youngplus.bean.ServicesBean;
import com.synolor.youngplus.lau.CommonAdapter;
import com.synolor.youngplus.lau.CommonHolder;
import com.synolor.youngplus.lau.LauUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeServicesAdapter extends CommonAdapter<ServicesBean> {
    public HomeServicesAdapter(Context context, List<ServicesBean> mList, int mLayoutID) {
        super(context, mList, mLayoutID);
    }

    public HomeServicesAdapter(Context context, List<ServicesBean> mList, int mLayoutID, RecyclerView recyclerView) {
        super(context, mList, mLayoutID, recyclerView);
    }

    @Override
    protected void convert(Context context, CommonHolder holder, ServicesBean item, final int position) {
        holder.setText(R.id.service_title, item.getTitle())
                .setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        // The image is resized to a square whose side is LauUtil.dip2px(context, 110) pixels, so
        // the bitmap size is bounded whatever the source size. RGB_565 drops alpha and uses two
        // bytes per pixel.
        Picasso.get().load(item.getImg()).resize(LauUtil.dip2px(context, 110), LauUtil.dip2px(context, 110))
                .config(Bitmap.Config.RGB_565).into((ImageView) holder.getView(R.id.service_img));
    }
}
