/*
 * Shows a flat photo grid for picking, with an optional camera tile at index 0 backed by an empty
 * Photo. Loading fills the list and then asks the callback which photos are selected. Tapping a
 * photo hands it to callback.selectPhoto, and the check icon then follows the photo's checked
 * flag. Check views are remembered by path so single-select mode can blank them all before the
 * next pick. setCallback must come before loadDays or loadPhotos, since refreshCheckState queries
 * the callback.
 */
package com.solmedex.omsdk.modules.audiocourse.adapter;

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
import com.solmedex.omsdk.modules.audiocourse.presenter.PhotoPickPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Photo> photos = new ArrayList<>();
    private PhotoPickPresenter callback;
    /**
     * When true, every remembered check view is reset to unchecked before each new pick.
     */
    private boolean clearOnSelect = false;
    /**
     * Keyed by photo path; when a recycled view is put again under a new path, the old entry still
     * points at it.
     */
    private Map<String, ImageView> checkViews = new HashMap<>();
    private boolean showCamera = true;
    private int maxCount = 1000;
    private boolean selectedFlag = false;

    public PhotoPickerAdapter(Context context) {
        this.context = context;
    }

    public void setClearOnSelect(boolean clearOnSelect) {
        this.clearOnSelect = clearOnSelect;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Flattens the day groups in their given order, after the camera placeholder when showCamera
     * is set.
     */
    public void loadDays(List<PhotosInDays> dd) {
        photos.clear();
        if (showCamera) {
            photos.add(new Photo());
        }
        for (PhotosInDays d : dd) {
            photos.addAll(d.photoList);
        }
        refreshCheckState();
    }

    public void loadPhotos(List<Photo> photos) {
        this.photos.clear();
        if (showCamera) {
            this.photos.add(new Photo());
        }
        this.photos.addAll(photos);
        refreshCheckState();
    }

    /**
     * Takes each photo's checked flag from the callback, including the camera placeholder, then
     * redraws everything.
     */
    public void refreshCheckState() {
        for (Photo p : photos) {
            if (callback.isSelected(p)) {
                p.setChecked(true);
            } else {
                p.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setCallback(PhotoPickPresenter callback) {
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns one constant type, so every cell uses the same holder and layout.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_all_course, parent, false);
            return new PhotoViewHolder(v);
    }

    /**
     * Only icons change here; the photos' checked flags are left as they are.
     */
    private void clearCheckedBackgrounds() {
        for (String s : checkViews.keySet()) {
            checkViews.get(s).setBackgroundResource(R.mipmap.om_check_null);
        }
        checkViews.clear();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Photo photo = photos.get(position);
        if (holder instanceof PhotoViewHolder) {

            final PhotoViewHolder viewHolder = ((PhotoViewHolder) holder);
            // Recycled holders get their padding cleared on every bind.
            viewHolder.image.setPadding(0,0,0,0);
            // With showCamera false, position 0 is an ordinary photo.
            if (showCamera&&position == 0) {
                ImageLoader.loadImage(context, R.mipmap.om_ic_take_photo, viewHolder.image);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera tile calls finishSelect rather than selecting anything.
                        callback.finishSelect();
                    }
                });
                viewHolder.checkView.setVisibility(View.GONE);
            } else {
                ImageLoader.loadImage(context, photo.getPath(), viewHolder.image);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clearOnSelect) {
                            clearCheckedBackgrounds();
                        }
                        callback.selectPhoto(photo);
                        // The icon follows photo.isChecked() as selectPhoto left it.
                        if (photo.isChecked()) {
                            viewHolder.checkView.setBackgroundResource(R.mipmap.om_cb_checked);
                        } else {
                            viewHolder.checkView.setBackgroundResource(R.mipmap.om_check_null);
                        }
                        // Recorded even when unchecked, so the next clearOnSelect reset reaches
                        // this view too.
                        checkViews.put(photo.getPath(), viewHolder.checkView);
                    }
                });
                // Checked tiles are re-registered on bind so that clearOnSelect can still reach
                // them after scrolling.
                if (photo.isChecked()) {
                    checkViews.put(photo.getPath(), viewHolder.checkView);
                    viewHolder.checkView.setBackgroundResource(R.mipmap.om_cb_checked);
                } else {
                    viewHolder.checkView.setBackgroundResource(R.mipmap.om_check_null);
                }
                viewHolder.checkView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView checkView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.sdv_item);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            // Placeholder thumbnail shown until the loader sets the real image.
            image.setImageDrawable(context.getResources().getDrawable(R.mipmap.om_null_thumbnail));
        }
    }
}
