/*
 * Lists the photos picked so far, each with a thumbnail, its 1-based position and a delete icon.
 * Each entry pairs a photo with a count. setPhotos adds entries with count 1 and getPhotoList
 * expands the counts back into a flat list. A delete tap lowers the count or drops the entry,
 * tells the listener, and redraws everything. All binding happens in the payload overload of
 * onBindViewHolder.
 */
package com.solmedex.omsdk.modules.photopick.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;

import java.util.ArrayList;
import java.util.List;

public class SelectedPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One list entry; count is how many times the photo appears in getPhotoList.
     */
    class SelectedItem {
        Photo photo;
        int count = 0;
    }

    Context context;
    List<SelectedItem> items = new ArrayList<>();
    private PhotoPickContract listener;

    public void setListener(PhotoPickContract listener) {
        this.listener = listener;
    }

    /**
     * Appends to the existing entries rather than replacing them, each with count 1.
     */
    public void setPhotos(List<Photo> photos) {
        for (Photo photo : photos) {
            SelectedItem item = new SelectedItem();
            item.photo = photo;
            item.count = 1;
            this.items.add(item);
        }
        this.notifyDataSetChanged();
    }

    // 获取已选照片
    public List<Photo> getPhotoList() {
        // Each entry contributes its photo count times: entries A (count 2) and B (count 1) give
        // [A, A, B].
        List<Photo> list = new ArrayList<>();
        for (SelectedItem item : items) {
            for (int i = 0; i < item.count; i++) {
                list.add(item.photo);
            }
        }
        return list;
    }

    public void clear() {
        // Empties the entries without notifying the view.
        items.clear();
    }

    public SelectedPhotosAdapter(Context context) {
        this.context = context;
    }

    /**
     * RecyclerView calls this payload overload, so all binding lives here and the two-argument
     * overload is left empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        if (holder instanceof SelectedViewHolder) {
            SelectedViewHolder viewHolder = (SelectedViewHolder) holder;
            final SelectedItem item = items.get(position);
            // Uses the path when it is non-null and non-empty, otherwise falls back to
            // getPathInProject.
            if (item.photo.getPath() != null && !item.photo.getPath().equals("")) {
                ImageLoader.loadImage(context, item.photo.getPath(), viewHolder.thumbnail);
            } else {
                ImageLoader.loadImage(context, item.photo.getPathInProject(), viewHolder.thumbnail);
            }

            viewHolder.countText.setVisibility(View.VISIBLE);
            // Shows the 1-based position, not the entry's count.
            viewHolder.countText.setText((position + 1) + "");
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectedItem item = items.get(position);
                    // With A at count 2, a tap leaves A at count 1 and getPhotoList gives one A; a
                    // second tap removes the entry.
                    if (item.count > 1) {
                        item.count--;
                    } else {
                        items.remove(position);
                    }
                    // The listener is told before this adapter redraws every row.
                    listener.refreshFragments();
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_by_time_1, parent, false);
        return new SelectedViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class SelectedViewHolder extends RecyclerView.ViewHolder {
        TextView countText;
        ImageView thumbnail;
        ImageView deleteIcon;

        public SelectedViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.sdv_item);
            deleteIcon = (ImageView) v.findViewById(R.id.iv_del);
            countText = (TextView) v.findViewById(R.id.tv_count);

            ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
            // Forces the thumbnail to a 70 dp square, converted to pixels for this screen.
            params.height = ScreenUtils.dpToPx(context, 70.0F);
            params.width = ScreenUtils.dpToPx(context, 70.0F);
            thumbnail.setLayoutParams(params);
        }
    }


}
