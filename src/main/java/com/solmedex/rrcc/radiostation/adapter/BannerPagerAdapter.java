/*
 * Feeds a ViewPager with banner image pages built from a list of image URLs, letting the pager
 * scroll far in either direction by mapping each page position back onto the list. Each page view
 * is inflated and attached in instantiateItem, returned as its own key so isViewFromObject matches
 * by identity, and removed again in destroyItem.
 */
package com.solmedex.rrcc.radiostation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.rrcc.R;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<String> banners;
    private Context context;

    public BannerPagerAdapter(List<String> banners, Context context) {
        this.banners = banners;
        this.context = context;
    }

    // 返回极大值以实现循环轮播，位置按列表长度取模
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with attachToRoot false and then added to the container by hand below, because
        // PagerAdapter expects instantiateItem to attach the page itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_banner_course, container, false);
        ImageView ivBanner = (ImageView) itemView.findViewById(R.id.iv_banner);

        // The position wraps onto the list, e.g. with 3 banners page 7 shows banners.get(1); the
        // list must be non-empty or the modulo divides by zero.
        ImageLoader.loadImage(context, banners.get(position % banners.size()), ivBanner,
                R.mipmap.om_ic_default_rectangle, R.mipmap.om_ic_default_rectangle);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
