/*
 * Drives a draggable photo grid on top of DragGridBaseAdapter, using its photos list, context and
 * hidePosition fields. The constructor appends an entry with an empty path. getView draws the last
 * position as an add cell that reports taps to an optional AddListener, and every other position
 * as a photo with a delete button. move reorders photos during a drag and stores the target as
 * hidePosition, which getView draws invisible.
 */
package com.solmedex.omsdk.modules.albummovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.views.draggridview.DragGridBaseAdapter;

import java.util.List;

public class DraggableGridAdapter extends DragGridBaseAdapter {
    private AddListener addListener;

    public DraggableGridAdapter(Context context, List photos) {
        super(context, photos);
        // The appended entry has an empty path and stands for the trailing add cell; getPhotos
        // returns the list with this entry still in it.
        this.photos.add(new Photo(""));
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        // A view with a null tag is also rebuilt: the add cell is returned without a tag, so it is
        // never reused as a photo cell.
        if (convertView == null || convertView.getTag() == null) {
            holder = new GridViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.om_item_photo_picker_by_time_1, null);
            holder.photoView = (ImageView) convertView.findViewById(R.id.sdv_item);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_del);
            holder.deleteView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.photoView.getLayoutParams();
            params.height = ScreenUtils.dpToPx(context, 100);
            params.width = ScreenUtils.dpToPx(context, 100);
            holder.photoView.setLayoutParams(params);
            final int padding = ScreenUtils.dpToPx(context, 10);
            holder.photoView.setPadding(padding, padding, padding, padding);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // the last cell is the "add" button
        if (position + 1 == getCount()) {
            // For the add cell a new view is inflated on each call and convertView is set aside.
            View addView = LayoutInflater.from(context).inflate(R.layout.om_item_add, null);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addListener != null) {
                        addListener.onAddClick();
                    }
                }
            });
            return addView;
        }
        holder.deleteView.setVisibility(View.VISIBLE);
        Photo photo = (Photo) photos.get(position);
        // A non-empty project path takes precedence over the plain path.
        if (StringUtils.isEmpty(photo.getPathInProject())) {
            ImageLoader.loadImage(context, photo.getPath(), holder.photoView);
        } else {
            ImageLoader.loadImage(context, photo.getPathInProject(), holder.photoView);
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position this view had when it was bound.
                removeAt(position);
            }
        });


        // The cell at hidePosition keeps its slot in the layout but is drawn invisible.
        if (position != hidePosition) {
            convertView.setVisibility(View.VISIBLE);
        } else {
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void move(int from, int to) {
        // Example with [A,B,C,D,E]: moving 1 to 3 inserts B at index 4 ([A,B,C,D,B,E]) and then
        // removes index 1, giving [A,C,D,B,E]. Moving 3 to 1 inserts D at 1, which shifts the old
        // D to index 4, and that index is then removed. When from equals to, the order is
        // unchanged but hidePosition is still set and the grid redraws.
        if (from < to) {
            photos.add(to + 1, getItem(from)); // 在要移动的位置放入被移动的item
            photos.remove(from); // 移除原位置的item
        } else if (from > to) {
            photos.add(to, getItem(from));
            photos.remove(from + 1);
        }
        hidePosition = to;
        notifyDataSetChanged();
    }

    public void setAddListener(AddListener listener) {
        this.addListener = listener;
    }

    class GridViewHolder {
        ImageView photoView;
        ImageView deleteView;
    }

    public interface AddListener {
        void onAddClick();
    }
}
