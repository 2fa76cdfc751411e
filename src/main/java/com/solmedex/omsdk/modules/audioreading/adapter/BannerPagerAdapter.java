/*
 * Pages a list of image URLs, building one zoomable PhotoView page per URL when the pager asks for
 * it and removing it when the pager destroys it. Each page's view is also its key object, and an
 * optional click listener is attached to the image as the page is built.
 */
package com.solmedex.omsdk.modules.audioreading.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;

    private List<String> imageUrls;

    private View.OnClickListener clickListener;

    public BannerPagerAdapter(List<String> imageUrls, Context context) {
        this.imageUrls = imageUrls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner_course_full_screen, container, false);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_banner);
        // Measuring with a zero (unspecified) spec gives the image's natural width from its layout
        // before it is attached, and this width is passed as the load size.
        imageView.measure(0, 0);
        // The same placeholder serves for both the loading and the failure image.
        int defaultImage = R.mipmap.om_ic_default_rectangle;
        int width = imageView.getMeasuredWidth();

        ImageLoader.loadWithSize(context, imageUrls.get(position), imageView, defaultImage, defaultImage, width);

        container.addView(view);
        // The listener is read only when a page is built, so pages that already exist keep
        // whatever listener they had before setClickListener was called.
        if(clickListener != null){
            imageView.setOnClickListener(clickListener);
        }
        return view;
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
