/*
 * Shows photos grouped by formatted date. Each group has a header row with the date, a photo count
 * and a select-all checkbox, followed by thumbnail rows with check icons. setDays flattens the
 * days into a GroupRow list, merging consecutive days whose dates format the same under one
 * header, then asks the listener which photos are selected. A thumbnail tap defers to the
 * PhotoPickContract listener and repaints only the tapped icon, while a header tap toggles the
 * whole group and redraws everything. selectedViews maps photo paths to the icons currently
 * showing them, so clearSelection and uncheckPhoto can repaint without rebinding.
 */
package com.solmedex.omsdk.modules.photopick.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotosInDays;
import com.solmedex.omsdk.modules.albummovie.contract.PhotoPickContract;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<GroupRow> rows = new ArrayList<>();
    private boolean singleChoice = true;
    /**
     * When true, a thumbnail tap first resets every tracked icon to unchecked and forgets them.
     */
    private boolean clearOnSelect = false;
    /**
     * Path-to-icon map; bind removes stale entries for a recycled icon, so each icon is listed
     * under at most its current photo's path.
     */
    private Map<String, ImageView> selectedViews = new HashMap<>();
    Context context;
    private PhotoPickContract listener;

    public void setClearOnSelect(boolean clearOnSelect) {
        this.clearOnSelect = clearOnSelect;
    }

    public void setListener(PhotoPickContract listener) {
        this.listener = listener;
    }

    // 去除该图选择
    public void uncheckPhoto(Photo photo) {
        photo.setChecked(false);
        ImageView v = selectedViews.get(photo.getPath());
        // No tag check is needed here, because bind has already dropped entries for recycled
        // icons.
        if (v != null) {
            v.setBackgroundResource(R.mipmap.om_check_null);
        }
    }

    /**
     * One flat row: either a header (rowType 0) with date, groupSize and groupPhotos, or a photo
     * row (rowType 1) with its photo, its day's date and that day's photo count.
     */
    class GroupRow {
        int rowType = 0; // 0-time, 1-photo
        Photo photo;
        long date;
        int groupSize;
        List<Photo> groupPhotos;
    }

    /**
     * Holds the days last passed to setDays.
     */
    List<PhotosInDays> days = new ArrayList<>();

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * The listener must be set before this call, because the resync at the end queries it.
     */
    public void setDays(List<PhotosInDays> days) {
        this.days.clear();
        this.days.addAll(days);
        this.rows.clear();

        PhotosInDays prevDate = null;
        GroupRow header = null;
        for (PhotosInDays day : days) {
            // A header is added only when the formatted date differs from the previous entry. For
            // example, with A and B formatting the same and C different, the rows are header(A),
            // A's photos, B's photos, header(C), C's photos. header(A) counts and toggles A's and
            // B's photos.
            if (prevDate == null || !DateTimeUtils.dateToStr(new Date(prevDate.date)).equals(DateTimeUtils.dateToStr(new Date(day.date)))) {
                header = new GroupRow();
                header.rowType = 0;
                header.groupSize = day.photoList.size();
                header.date = day.date;
                header.groupPhotos = new ArrayList<>(day.photoList);
                rows.add(header);
            } else {
                // header is non-null here because the first day always takes the branch above.
                header.groupPhotos.addAll(day.photoList);
                header.groupSize = header.groupPhotos.size();
            }
            for (Photo photo : day.photoList) {
                GroupRow row = new GroupRow();
                row.rowType = 1;
                row.photo = photo;
                row.date = day.date;
                // Photo rows keep their own day's size even when the header merges several days.
                row.groupSize = day.photoList.size();
                rows.add(row);
            }
            prevDate = day;
        }
        this.updateCheckedState();
    }

    /**
     * Header rows carry no photo and are skipped; their checkbox state is recomputed from
     * groupPhotos at bind.
     */
    public void updateCheckedState() {
        for (GroupRow r : rows) {
            if (r.rowType == 0) {
                continue;
            }
            if (listener.isPhotoSelected(r.photo)) {
                r.photo.setChecked(true);
            } else {
                r.photo.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows map to view type 1 and photo rows to 2; onCreateViewHolder branches on the
        // same values.
        GroupRow row = rows.get(position);
        if (row.rowType == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_by_time, parent, false);
            return new TimeViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_all, parent, false);
            return new PhotoViewHolder(v);
        }
    }

    // 删除已选效果
    private void clearSelection() {
        for (String key : selectedViews.keySet()) {
            selectedViews.get(key).setBackgroundResource(R.mipmap.om_check_null);
        }
        selectedViews.clear();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final GroupRow row = rows.get(position);
        if (holder instanceof PhotoViewHolder) {
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // A recycled holder's icon may still be keyed under its previous photo's path;
            // removing it keeps clearSelection and uncheckPhoto from repainting an icon that now
            // shows a different photo.
            selectedViews.values().removeAll(Collections.singleton(photoHolder.checkIcon));
            photoHolder.thumbnail.setPadding(0, 0, 0, 0);
            ImageLoader.loadImage(context, row.photo.getPath(), photoHolder.thumbnail);

            photoHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clearOnSelect) {
                        clearSelection();
                    }
                    // The icon follows the photo's checked flag as read after the listener's
                    // toggle, and is then tracked under that path.
                    listener.togglePhotoSelection(row.photo);
                    if (row.photo.isChecked()) {
                        photoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check);
                    } else {
                        photoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check_null);
                    }
                    selectedViews.put(row.photo.getPath(), photoHolder.checkIcon);
                }
            });
            // 重用的情况，重置状态
            if (row.photo.isChecked()) {
                // Rebinding a checked photo re-registers this icon so later clears and unchecks
                // reach it.
                selectedViews.put(row.photo.getPath(), photoHolder.checkIcon);
                photoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check);
            } else {
                photoHolder.checkIcon.setBackgroundResource(R.mipmap.om_check_null);
            }
            photoHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            TimeViewHolder timeHolder = (TimeViewHolder) holder;
            timeHolder.dateText.setText(DateTimeUtils.dateToStr(new Date(row.date)));
            // Shows the number of photos grouped under this header.
            timeHolder.countText.setText(row.groupSize + "");
            // An empty group shows unchecked; otherwise the box is checked only when every grouped
            // photo is checked, so 3 of 4 checked leaves it clear.
            boolean allChecked = !row.groupPhotos.isEmpty();
            for (Photo p : row.groupPhotos) {
                if (!p.isChecked()) {
                    allChecked = false;
                    break;
                }
            }
            timeHolder.checkBox.setChecked(allChecked);
            timeHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener toggles the whole group, then every row is redrawn so photo
                    // icons and this checkbox are recomputed from the checked flags.
                    listener.toggleAllSelection(row.groupPhotos);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }


    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView countText;
        CheckBox checkBox;

        public TimeViewHolder(View v) {
            super(v);
            dateText = (TextView) v.findViewById(R.id.tv_time);
            countText = (TextView) v.findViewById(R.id.tv_count);
            checkBox = (CheckBox) v.findViewById(R.id.cb_pick_photo);
        }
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

    public TimeGroupAdapter(Context context) {
        this.context = context;
    }
}
