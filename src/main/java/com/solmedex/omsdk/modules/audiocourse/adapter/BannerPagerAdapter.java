/*
 * Supplies ViewPager pages, one per courseware picture, each inflated from one of two layouts
 * chosen by a flag fixed at construction. instantiateItem loads the picture into the page, adds
 * the page to the container and returns the page view itself as the key. destroyItem removes that
 * same object, and isViewFromObject matches page and key by identity.
 */
package com.solmedex.omsdk.modules.audiocourse.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;

import java.util.List;

/**
 * ViewPager 切图片
 */
public class BannerPagerAdapter extends PagerAdapter {

    private List<CoursewarePicModel> photos;
    private Context context;
    /**
     * Stays false with the two-argument constructor, which selects the audio layout.
     */
    private boolean fullScreen;

    public BannerPagerAdapter(List<CoursewarePicModel> photos, Context context) {
        this.photos = photos;
        this.context = context;
    }
    public BannerPagerAdapter(List<CoursewarePicModel> photos, Context context,boolean full) {
        this.photos = photos;
        this.context = context;
        fullScreen=full;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (fullScreen){
            view = LayoutInflater.from(context).inflate(R.layout.item_banner_course_full_screen,container,false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.item_banner_course_audio,container,false);
        }
        
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner);
        // Measuring with 0, an unspecified spec, lets the ImageView report its wanted width before
        // layout; that width goes to the loader as a size hint.
        imageView.measure(0,0);
        int width = imageView.getMeasuredWidth();
        // getCount equals the list size, so position is always below it and the modulo leaves it
        // unchanged; an empty list gives no pages, so this line is never reached with size 0.
        ImageLoader.loadWithSize(context,photos.get(position%photos.size()).path,imageView,R.mipmap.om_ic_default_rectangle, R.mipmap.om_ic_default_rectangle,width);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view==object;
    }

}
