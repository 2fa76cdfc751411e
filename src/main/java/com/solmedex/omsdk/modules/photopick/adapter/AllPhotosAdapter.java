/*
 * Shows a flat grid of photo thumbnails, each with a check icon, for picking photos. Which photos
 * are selected is decided by the PhotoPickContract listener. setPhotos or setPhotosByDays copy
 * photos in, then updateCheckedState asks the listener which are selected and redraws. A thumbnail
 * tap asks the listener to toggle that photo and then repaints only that cell's icon.
 * selectedViews maps photo paths to check icons so clearSelection and uncheckPhoto can repaint
 * icons without a full rebind, and setListener must be called before either photo setter, since
 * both query the listener.
 */
package com.solmedex.omsdk.modules.photopick.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Photo> photos = new ArrayList<>();
    private boolean singleChoice = false;
    /**
     * Maps a photo path to the check icon last bound or tapped for it; there is one entry per
     * path, so a later put for the same path replaces the earlier icon.
     */
    private Map<String, ImageView> selectedViews = new HashMap<>();
    private PhotoPickContract listener;
    private Context context;
    private boolean clearOnSelect = false;

    public AllPhotosAdapter(Context context) {
        this.context = context;
    }

    public void setClearOnSelect(boolean clearOnSelect) {
        this.clearOnSelect = clearOnSelect;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Replaces the list with every day's photos concatenated in the given order, then resyncs the
     * checked flags.
     */
    public void setPhotosByDays(List<PhotosInDays> days) {
        photos.clear();
        for (PhotosInDays day : days) {
            photos.addAll(day.photoList);
        }
        updateCheckedState();
    }

    public void setPhotos(List<Photo> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.updateCheckedState();
    }

    /**
     * Sets each photo's checked flag from the listener's answer, so the listener must already be
     * set, then redraws every row.
     */
    public void updateCheckedState() {
        for (Photo photo : photos) {
            if (listener.isPhotoSelected(photo)) {
                photo.setChecked(true);
            } else {
                photo.setChecked(false);
            }
        }
        this.notifyDataSetChanged();
    }

    public void setListener(PhotoPickContract listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so every row is a PhotoViewHolder.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_all, parent, false);
        return new PhotoViewHolder(v);
    }

    // 清除已选
    private void clearSelection() {
        for (String key : selectedViews.keySet()) {
            selectedViews.get(key).setBackgroundResource(R.mipmap.om_check_null);
        }
        selectedViews.clear();
    }

    // 去除该图选择
    public void uncheckPhoto(Photo photo) {
        photo.setChecked(false);
        ImageView v = selectedViews.get(photo.getPath());
        // A recycled icon may now show another photo; the tag set at bind time confirms it still
        // belongs to this path before it is repainted.
        if (v != null && photo.getPath().equals(v.getTag())) {
            v.setBackgroundResource(R.mipmap.om_check_null);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Photo photo = photos.get(position);

        if (holder instanceof PhotoViewHolder) {
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            photoHolder.thumbnail.setPadding(0, 0, 0, 0);
            photoHolder.checkIcon.setTag(photo.getPath());
            ImageLoader.loadImage(context, photo.getPath(), photoHolder.thumbnail);

            // 选择照片
            photoHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In single-choice mode every tracked icon is reset and forgotten before the
                    // tapped photo is toggled.
                    if (singleChoice) { // 单选模式清除现有已选
                        clearSelection();
                    }
                    listener.togglePhotoSelection(photo);
                    // The icon follows the photo's checked flag as read after the listener's
                    // toggle.
                    if (photo.isChecked()) {
                        photoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check);
                    } else {
                        photoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check_null);
                    }
                    selectedViews.put(photo.getPath(), photoHolder.checkIcon);
                }
            });
            // 重用的情况，重置状态
            if (photo.isChecked()) {
                // Rebinding a checked photo re-registers this icon under its path so later clears
                // and unchecks reach it.
                selectedViews.put(photo.getPath(), photoHolder.checkIcon);
                photoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check);
            } else {
                photoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check_null);
            }
            photoHolder.checkIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }


    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        ImageView thumbnail;

        public PhotoViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.sdv_item);
            checkIcon = (ImageView) v.findViewById(R.id.iv_check);
            // Starts each new holder with a placeholder drawable before any image is loaded into
            // it.
            thumbnail.setImageDrawable(context.getResources().getDrawable(R.mipmap.om_null_thumbnail));
        }
    }
}
