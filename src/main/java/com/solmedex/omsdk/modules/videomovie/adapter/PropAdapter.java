/*
 * Lists downloaded prop materials as thumbnails followed by one load-more footer row. As in the
 * photo list, the count is the number of props plus one, and the last position is view type 1,
 * which becomes the footer. Thumbnails come from files under FilePathManager.sMaterialPath. A path
 * ending in .gif goes through ImageLoader; any other path is fetched as a Bitmap from
 * LocalDataManager and set directly. Taps report the holder's current layout position and the prop
 * at that position.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.PropScModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.halfsize.common.OnItemClickListener2;

import java.util.List;

public class PropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setProps is called; a null list gives an item count of 0, so nothing is shown,
     * not even the footer.
     */
    private List<PropScModel> props;
    private boolean footerVisible = true;
    private OnItemClickListener2<PropScModel> itemClickListener;
    private Activity activity;

    public PropAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Kept by reference rather than copied.
     */
    public void setProps(List<PropScModel> props) {
        this.props = props;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {//prop
            View sceneItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_item_right_prop, parent, false);
            return new PropViewHolder(sceneItem);
        } else {//footer
            View footer = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_footer_view_load_more, parent, false);
            return new FooterViewHolder(footer);
        }
    }

    public void setItemClickListener(OnItemClickListener2<PropScModel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The footer is checked first; any other holder is a PropViewHolder, because
        // onCreateViewHolder only creates these two types.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vhFooter = (FooterViewHolder) holder;
            if (footerVisible) {
                vhFooter.itemView.setVisibility(View.VISIBLE);
                vhFooter.progressBar.setVisibility(View.VISIBLE);
                vhFooter.contentText.setVisibility(View.VISIBLE);
                vhFooter.contentText.setTextColor(Color.rgb(255, 255, 255));
            } else {
                // Hiding zeroes the footer's padding and sets it to GONE; showing it again does
                // not restore the padding.
                vhFooter.itemView.setPadding(0, 0, 0, 0);
                vhFooter.itemView.setVisibility(View.GONE);
            }
        } else {
            PropViewHolder vh = (PropViewHolder) holder;
            if (props != null && props.size() != 0) {
                // The .gif test is case-sensitive, so a path ending in .GIF takes the bitmap
                // branch.
                if (props.get(position).getDownloadThumbnailpath().endsWith(".gif")) {
                    LogUtil.d("=== " + FilePathManager.sMaterialPath + props.get(position).getDownloadThumbnailpath());
                    ImageLoader.loadImage(vh.thumbnail.getContext(),
                            FilePathManager.sMaterialPath + props.get(position).getDownloadThumbnailpath(), vh.thumbnail);
                } else {
                    Bitmap bitmap = LocalDataManager.getInstance().getBitmap(FilePathManager.sMaterialPath + props
                            .get(position).getDownloadThumbnailpath());
                    // If the first lookup returns null, the same path is looked up once more
                    // before the thumbnail is cleared.
                    if (bitmap == null) {
                        bitmap = LocalDataManager.getInstance().getBitmap(FilePathManager.sMaterialPath + props
                                .get(position).getDownloadThumbnailpath());
                    }
                    if (bitmap != null) {
                        vh.thumbnail.setImageBitmap(bitmap);
                    } else {
                        // Clearing the image keeps a recycled holder from showing the previous
                        // prop's thumbnail when no bitmap is found.
                        vh.thumbnail.setImageDrawable(null);
                    }
                }
            }
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time, so the prop reported matches the row
                        // as it is laid out now, not as it was when bound.
                        final int pos = holder.getLayoutPosition();
                        itemClickListener.onItemClick(holder.itemView, pos, props.get(pos));
                    }
                });
            }
        }
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    @Override
    public int getItemCount() {
        return props != null ? props.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Example: 5 props give a count of 6, so positions 0 to 4 are props and position 5 is the
        // footer.
        if (position + 1 == getItemCount()) {
            type = 1;
        }
        return type;
    }

    class PropViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public PropViewHolder(View itemView) {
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
