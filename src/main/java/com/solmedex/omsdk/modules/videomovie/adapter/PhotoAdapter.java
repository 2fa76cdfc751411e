/*
 * Shows photo thumbnails followed by one load-more footer row. getItemCount adds one to the photo
 * count. getItemViewType marks the last position as type 1, which onCreateViewHolder turns into a
 * footer; every other position gets a photo holder. Each photo path is prefixed with rootPath
 * before ImageLoader loads it, and taps report the photo to a listener. setFooterVisible only
 * stores the flag, so the footer reflects it the next time it is bound.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.halfsize.common.OnItemClickListener2;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean footerVisible = true;
    private List<Photo> photos = new ArrayList<>();
    private String rootPath = "";
    private OnItemClickListener2<Photo> itemClickListener;
    public FragmentActivity activity;

    public PhotoAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Empties the list in place without calling notifyDataSetChanged, so the view changes only on
     * the next refresh.
     */
    public void clear() {
        photos.clear();
    }

    /**
     * Stored by reference; null is accepted and makes getItemCount return 0, so not even the
     * footer is shown.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 for photos and 1 for the last row.
        if (viewType == 0) {//photo
            View sceneItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_item_custom_right_prop, parent, false);
            return new PhotoViewHolder(sceneItem);
        } else {//footer
            View footer = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_footer_view_load_more, parent, false);
            return new FooterViewHolder(footer);
        }
    }

    public void setItemClickListener(OnItemClickListener2<Photo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhotoViewHolder) {
            final PhotoViewHolder vhScene = (PhotoViewHolder) holder;
            if (photos != null) {
                // The loaded path is rootPath joined directly to the photo's own path, with no
                // separator added.
                final String path = rootPath + photos.get(position).getPath();
                LogUtil.d("FrescoLoader====file sRootDirectoryPath:" + path);
                ImageLoader.loadImage(activity, path, vhScene.thumbnail);
            }

            // The listener is attached only if it is set at bind time; otherwise a recycled holder
            // keeps whatever click listener it already had.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int pos = holder.getLayoutPosition();
                        itemClickListener.onItemClick(view, pos, photos.get(position));
                    }
                });
            }
        } else {
            FooterViewHolder vhFooter = (FooterViewHolder) holder;
            if (footerVisible) {
                vhFooter.itemView.setVisibility(View.VISIBLE);
                vhFooter.progressBar.setVisibility(View.VISIBLE);
                vhFooter.contentText.setVisibility(View.VISIBLE);
                vhFooter.contentText.setTextColor(Color.rgb(255, 255, 255));
            } else {
                // Hiding zeroes the footer's padding as well as setting it to GONE; showing it
                // again restores visibility but not the padding.
                vhFooter.itemView.setPadding(0, 0, 0, 0);
                vhFooter.itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Example: with 3 photos the count is 4, so positions 0 to 2 are type 0 photos and
        // position 3 is the type 1 footer. An empty list gives a count of 1, and position 0 is the
        // footer.
        if (position + 1 == getItemCount()) {
            type = 1;
        }
        return type;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    @Override
    public int getItemCount() {
        return photos != null ? photos.size() + 1 : 0;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imgv_scene);
        }

    }


    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_footer);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }

    }
}
