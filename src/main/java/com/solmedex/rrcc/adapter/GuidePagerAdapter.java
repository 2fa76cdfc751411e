/*
 * Pages a fixed list of views that already exist in a ViewPager. instantiateItem adds the view for
 * a position to the container and returns that same view as the page key. isViewFromObject
 * therefore compares by identity, and destroyItem removes the view again. Only the first page gets
 * a click handler, on its btn_into_home view, which forwards to the PageClickListener given to the
 * constructor.
 */
package com.solmedex.rrcc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.rrcc.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    private List<View> views;
    private Context context;
    private GuidePagerAdapter.PageClickListener listener;

    public GuidePagerAdapter(Context context, List<View> views, GuidePagerAdapter.PageClickListener listener) {
        this.context = context;
        this.views = views;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page keys are the views themselves, so identity is the correct match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView(views.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        final View view = views.get(position);
        // The view at position 0 must contain btn_into_home; otherwise findViewById returns null
        // and setting the listener throws.
        if (position == 0) {
            ((ImageView) view.findViewById(R.id.btn_into_home)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is used without a null check, so one must be supplied whenever
                    // page 0 can be shown.
                    listener.onEnterHome(v);
                }
            });
        }
        ((ViewPager)container).addView(view);
        return views.get(position);
    }

    public interface PageClickListener {
        void onEnterHome(View v);
    }
}
