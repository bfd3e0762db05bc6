/*
 * Feeds a ViewPager with banner images that loop without end: the page count is Integer.MAX_VALUE,
 * and each page index wraps back onto the banner list. Each page is a new ImageView filled by
 * Picasso, added to the container when created and removed when destroyed. The ImageView itself
 * serves as the page key, which is why isViewFromObject compares by identity and destroyItem can
 * cast the key back to a View.
 */
package com.synolor.youngplus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.synolor.youngplus.bean.BannerBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CarouselPagerAdapter extends PagerAdapter {
    private Context context;
    private List<BannerBean> imageList;
    private setOnItemClickListener itemClickListener;

    public interface setOnItemClickListener {
        void onItemClick(int position);
    }

    public CarouselPagerAdapter(Context context, List<BannerBean> images) {
        this.context = context;
        this.imageList = images;
    }

    @Override
    public int getCount() {
        // Reported as Integer.MAX_VALUE so the pager never reaches a last page; instantiateItem
        // maps any index back into the real list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The modulo wraps the page index, e.g. with 3 banners page 7 shows banner 1. An empty
        // list makes the modulo throw ArithmeticException. fit() waits for the view's measured
        // size, and RGB_565 decodes without alpha at two bytes per pixel.
        Picasso.get().load(imageList.get(position % imageList.size()).getImg())
                .config(Bitmap.Config.RGB_565).fit().into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnItemClickListener(setOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
