/*
 * Shows a set of images as full-screen swipeable pages in a ViewPager added to a given container.
 * Up to nine thumbnail markers both follow and select the current page. addImage builds one page
 * view per URL and keeps the urls and itemViews lists in step, removeImage and clearImages change
 * both together, and ImagePagerAdapter serves pages straight from itemViews. show2 makes the
 * container visible, rebuilds the pages, enters fullscreen and refreshes the markers, while a tap
 * on any image calls hide, which reverses both. A long press asks whether to save the image and,
 * on confirm, posts its URL on EventBus.
 */
package com.solmedex.omsdk.modules.social.community.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.media.fullscreen.FullscreenHelper;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: 图片显示view
 */
public class ImageShowView implements View.OnClickListener{

    /**
     * Holds only the URL. The list of these is kept alongside itemViews and read only for its size
     * in log lines.
     */
    static class ImageItem {
        final String url;

        public ImageItem(String url){
            this.url = url;
        }
    }

    private ViewGroup container;
    private Activity activity;
    private ViewPager pager;
    private View rootView;
    private List<ImageItem> urls;
    private List<View> itemViews = new ArrayList<>();
    private ImagePagerAdapter adapter;
    /**
     * Nine fixed markers matched to iv_p0 through iv_p8; images past the ninth get a page but no
     * marker.
     */
    private ImageView[] thumbs;

    /**
     * Maps a marker's id to its page index, with 0 for any other id, and scrolls there smoothly.
     * onPageSelected then moves the highlight.
     */
    private View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index;
            if(view.getId() == R.id.iv_p0){
                index = 0;
            } else if(view.getId() == R.id.iv_p1){
                index = 1;
            } else if(view.getId() == R.id.iv_p2){
                index = 2;
            } else if(view.getId() == R.id.iv_p3){
                index = 3;
            } else if(view.getId() == R.id.iv_p4){
                index = 4;
            } else if(view.getId() == R.id.iv_p5){
                index = 5;
            } else if(view.getId() == R.id.iv_p6){
                index = 6;
            } else if(view.getId() == R.id.iv_p7){
                index = 7;
            } else if(view.getId() == R.id.iv_p8){
                index = 8;
            } else{
                index = 0;
            }
            pager.setCurrentItem(index,true);
        }
    };

    /**
     * The root is added to the container at once. Showing and hiding afterwards toggle the
     * container, not the root.
     */
    public ImageShowView(ViewGroup container,Activity activity){
        this.activity = activity;
        this.rootView = View.inflate(activity, R.layout.view_image_show,null);
        this.container = container;
        container.addView(rootView);

        pager = (ViewPager) rootView.findViewById(R.id.vp_show_image);
        urls = new ArrayList<>();
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);

        thumbs = new ImageView[9];
        thumbs[0] = (ImageView) rootView.findViewById(R.id.iv_p0);
        thumbs[1] = (ImageView) rootView.findViewById(R.id.iv_p1);
        thumbs[2] = (ImageView) rootView.findViewById(R.id.iv_p2);
        thumbs[3] = (ImageView) rootView.findViewById(R.id.iv_p3);
        thumbs[4] = (ImageView) rootView.findViewById(R.id.iv_p4);
        thumbs[5] = (ImageView) rootView.findViewById(R.id.iv_p5);
        thumbs[6] = (ImageView) rootView.findViewById(R.id.iv_p6);
        thumbs[7] = (ImageView) rootView.findViewById(R.id.iv_p7);
        thumbs[8] = (ImageView) rootView.findViewById(R.id.iv_p8);
        thumbs[0].setOnClickListener(thumbClickListener);
        thumbs[1].setOnClickListener(thumbClickListener);
        thumbs[2].setOnClickListener(thumbClickListener);
        thumbs[3].setOnClickListener(thumbClickListener);
        thumbs[4].setOnClickListener(thumbClickListener);
        thumbs[5].setOnClickListener(thumbClickListener);
        thumbs[6].setOnClickListener(thumbClickListener);
        thumbs[7].setOnClickListener(thumbClickListener);
        thumbs[8].setOnClickListener(thumbClickListener);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightThumb(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A tap on any page image closes the viewer.
     */
    @Override
    public void onClick(View view) {
        this.hide();
    }


    /**
     * Each page view is inflated once and reused for the viewer's lifetime. Glide caches the image
     * on disk and shows the same default picture while loading and on error.
     */
    public void addImage(final String url){
        ImageItem item = new ImageItem(url);
        urls.add(item);
        View itemView = View.inflate(container.getContext(),R.layout.view_show_image_item,null);
        ImageView picture = (ImageView)itemView.findViewById(R.id.iv_picture);
        ImageLoader.loadImage(container.getContext(),url,picture,new RequestOptions().fitCenter().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.om_ic_default_rectangle).error(R.mipmap.om_ic_default_rectangle));
        picture.setOnClickListener(this);
        picture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new TipsDialog(activity, activity.getString(R.string.warm_tips), "保存至相册？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // This class only posts the event with code 126 and the URL; it writes no
                        // file itself.
                        EventBus.getDefault().post(new ItemWrapper(126,url));
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                return true;
            }
        });
        itemViews.add(itemView);
        adapter.notifyDataSetChanged();
    }

    public boolean isShowing(){
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * Marker visibility is not updated here; show2 does that on the next showing.
     */
    public void clearImages(){
        urls.clear();
        itemViews.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * The index must be valid for both lists, since List.remove throws otherwise. Both lists shift
     * together, so positions stay aligned.
     */
    public void removeImage(int index){
        urls.remove(index);
        itemViews.remove(index);
        adapter.notifyDataSetChanged();
    }

    /**
     * An index of -1 keeps the current page. Clearing the pager's children and notifying with
     * POSITION_NONE forces every page to be re-instantiated, and highlightThumb(-1) leaves the
     * markers unchanged.
     */
    public void show2(int index) {
        if(index != -1)
            pager.setCurrentItem(index);
        container.setVisibility(View.VISIBLE);
        pager.removeAllViews();
        adapter.notifyDataSetChanged();

        FullscreenHelper.enterFullscreen(activity, true, true);
        refreshThumbnails();
        highlightThumb(index);
    }

    /**
     * Shows one marker per page, up to nine. For example, three images leave markers 0 to 2
     * visible and hide markers 3 to 8.
     */
    private void refreshThumbnails(){
        for(int i=0;i<9;i++){
            if(i < itemViews.size())
                thumbs[i].setVisibility(View.VISIBLE);
            else
                thumbs[i].setVisibility(View.GONE);
        }
    }

    /**
     * An index outside 0 to 8 changes nothing. Otherwise every other marker turns gray and the
     * chosen one turns green.
     */
    private void highlightThumb(int p) {
        if (p >= 0 && p < thumbs.length) {
            for (int i=0;i<thumbs.length;i++) {
                if(i != p)
                    thumbs[i].setImageResource(R.drawable.om_round_gray_bg);
            }
            thumbs[p].setImageResource(R.drawable.om_round_green_bg);
        }
    }

    public void hide() {
        container.setVisibility(View.GONE);
        FullscreenHelper.exitFullscreen(activity, true, true);
    }

    class ImagePagerAdapter extends PagerAdapter {

        /**
         * The count comes from itemViews; urls is only logged.
         */
        @Override
        public int getCount() {
            LogUtil.i("ImageShowView","getCount size:"+urls.size());
            return itemViews.size();
        }

        /**
         * The same View object is reused each time, so it is first detached from the container.
         * Adding a view that still has a parent would throw IllegalStateException.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.removeView(itemViews.get(position));
            container.addView(itemViews.get(position));
            return itemViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.i("ImageShowView","destroyItem size:"+urls.size()+" position:"+position);
            // Detaches the view handed back, since removeImage or clearImages may have shifted positions.
            container.removeView((View) object);
        }

        /**
         * POSITION_NONE makes each notifyDataSetChanged drop and rebuild all pages, which keeps
         * positions right after removals.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
