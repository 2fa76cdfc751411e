/*
 * Shows photos grouped by day: loadDays flattens the day groups into one list of header and photo
 * rows. A header row starts whenever a group's formatted date differs from the group before it.
 * Photo taps go to callback.selectPhoto, and the check icon then follows the photo's checked flag.
 * A header's checkbox passes its group to callback.selectPhotos and redraws everything. Check
 * views are remembered by path so single-select mode can blank them before the next pick.
 * setCallback must precede loadDays, since refreshCheckState queries the callback.
 */
package com.solmedex.omsdk.modules.audiocourse.adapter;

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
import com.solmedex.omsdk.modules.audiocourse.presenter.PhotoPickPresenter;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeGroupedPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private PhotoPickPresenter callback;
    private List<ListItem> items = new ArrayList<>();
    private boolean showHeaders = true;

    public TimeGroupedPhotoAdapter(Context context) {
        this.context = context;
    }

    private boolean clearOnSelect = false;
    private Map<String, ImageView> checkViews = new HashMap<>();

    public void setClearOnSelect(boolean clearOnSelect) {
        this.clearOnSelect = clearOnSelect;
    }

    public void setCallback(PhotoPickPresenter cb) {
        callback = cb;
    }

    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    /**
     * Headers use date, count and photos; photo rows use photo and date, and both kinds hold their
     * group's size in count.
     */
    class ListItem {
        int type = 0;// 0 header 1 photo
        Photo photo;
        long date;
        List<Photo> photos;
        int count;
    }

    List<PhotosInDays> days = new ArrayList<>();

    /**
     * Rebuilds all rows from scratch, so calling it again replaces rather than appends.
     */
    public void loadDays(List<PhotosInDays> dd) {
        days.clear();
        days.addAll(dd);
        items.clear();
        PhotosInDays old = null;
        for (PhotosInDays d : dd) {
            // Compares only with the previous group: groups of 3 and 2 photos with the same
            // formatted date give one header, count 3, then 5 photo rows. The same date in two
            // groups that are not next to each other gives two headers.
            if (old == null || !DateTimeUtils.dateToStr(new Date(old.date)).equals(DateTimeUtils.dateToStr(new Date(d.date)))) {
                ListItem header = new ListItem();
                header.type = 0;
                header.count = d.photoList.size();
                header.date = d.date;
                // The header keeps only its own group's list, so the checkbox state and select-all
                // cover that group alone.
                header.photos = d.photoList;
                items.add(header);
            }
            for (Photo p : d.photoList) {
                ListItem item = new ListItem();
                item.type = 1;
                item.photo = p;
                item.date = d.date;
                item.count = d.photoList.size();
                items.add(item);
            }
            old = d;
        }
        refreshCheckState();
    }

    /**
     * Header rows are skipped; every photo's flag comes from the callback, then everything is
     * redrawn.
     */
    public void refreshCheckState() {
        for (ListItem p : items) {
            if (p.type == 0) continue;
            if (callback.isSelected(p.photo)) {
                p.photo.setChecked(true);
            } else {
                p.photo.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Row type 0 (header) maps to view type 1 and photo rows map to 2; onCreateViewHolder
        // reads the same numbers.
        if (items.get(position).type == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //按类型选择日期分组头和图片的布局

        if(viewType==1){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_by_time, parent, false);
            return new TimeHeaderViewHolder(v);

        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_all_course, parent, false);
            return new PhotoViewHolder(v);
        }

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
        final ListItem item = items.get(position);
        if (holder instanceof PhotoViewHolder ) {
            final PhotoViewHolder viewHolder = ((PhotoViewHolder) holder);
            // Recycled holders get their padding cleared on every bind.
            viewHolder.image.setPadding(0,0,0,0);
            ImageLoader.loadImage(context, item.photo.getPath(), viewHolder.image);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clearOnSelect) {
                        clearCheckedBackgrounds();
                    }
                    callback.selectPhoto(item.photo);
                    // The icon follows item.photo.isChecked() as selectPhoto left it.
                    if (item.photo.isChecked()) {
                        viewHolder.checkView.setBackgroundResource(R.mipmap.om_cb_checked);
                    } else {
                        viewHolder.checkView.setBackgroundResource(R.mipmap.om_check_null);
                    }
                    // Recorded even when unchecked, so the next clearOnSelect reset reaches this
                    // view too.
                    checkViews.put(item.photo.getPath(), viewHolder.checkView);
                }
            });
            // Checked tiles are re-registered on bind so that clearOnSelect can still reach them
            // after scrolling.
            if (item.photo.isChecked()) {
                checkViews.put(item.photo.getPath(), viewHolder.checkView);
                viewHolder.checkView.setBackgroundResource(R.mipmap.om_cb_checked);
            } else {
                viewHolder.checkView.setBackgroundResource(R.mipmap.om_check_null);
            }
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            final TimeHeaderViewHolder viewHolder = ((TimeHeaderViewHolder) holder);
            viewHolder.timeView.setText(DateTimeUtils.dateToStr(new Date(item.date)));
            viewHolder.countView.setText("" + item.count);
            // An empty group shows unchecked; otherwise the box is checked only when every photo
            // is: flags true, true, false give false at the third photo.
            boolean allChecked = !item.photos.isEmpty();
            for (Photo p : item.photos) {
                if (!p.isChecked()) {
                    allChecked = false;
                    break;
                }
            }
            // setChecked does not fire the click listener, so binding never triggers a group
            // selection.
            viewHolder.checkBox.setChecked(allChecked);
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.selectPhotos(item.photos);
                    // The full redraw makes the photo tiles and this header read the checked flags
                    // again.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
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


    /**
     * Holder for a date header: the formatted date, the group's photo count and a select-all
     * checkbox.
     */
    class TimeHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView countView;
        CheckBox checkBox;

        public TimeHeaderViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_pick_photo);
        }
    }
}
