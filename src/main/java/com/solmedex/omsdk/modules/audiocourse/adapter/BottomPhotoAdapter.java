/*
 * Holds the bottom strip of chosen photos, where each entry is a photo plus a repeat count.
 * addPhotos appends entries with count 1, and getPhotos expands them back into a flat list.
 * Tapping an entry's image or its delete icon lowers the count or removes the entry, then calls
 * callback.release() and redraws the whole strip. setCallback must be called before any tap,
 * because both click handlers dereference the callback.
 */
package com.solmedex.omsdk.modules.audiocourse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.audiocourse.presenter.PhotoPickPresenter;

import java.util.ArrayList;
import java.util.List;

public class BottomPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private PhotoPickPresenter callback;

    public void setCallback(PhotoPickPresenter cb) {
        callback = cb;
    }

    /**
     * One strip entry; count is how many times photo appears in getPhotos().
     */
    class SelectedPhoto {
        Photo photo;
        int count = 0;
    }

    List<SelectedPhoto> items = new ArrayList<>();

    /**
     * Each photo becomes its own entry with count 1, even if an equal photo is already listed; the
     * strip is redrawn once after the loop.
     */
    public void addPhotos(List<Photo> photos) {
        for (Photo p : photos) {
            SelectedPhoto sp = new SelectedPhoto();
            sp.photo = p;
            sp.count = 1;
            items.add(sp);
        }
        notifyDataSetChanged();
    }

    /**
     * Repeats each photo by its count: entries A with count 2 and B with count 1 give [A, A, B].
     */
    public List<Photo> getPhotos() {
        List<Photo> photos = new ArrayList<>();
        for (SelectedPhoto sp : items) {
            for (int i = 0; i < sp.count; i++) {
                photos.add(sp.photo);
            }
        }
        return photos;
    }

    /**
     * Clears without notifying, so the strip shows stale rows until the next notify call.
     */
    public void clearItems() {
        items.clear();
    }

    public BottomPhotoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, final List<Object> payloads) {
        if (holder instanceof BottomViewHolder) {
            final BottomViewHolder viewHolder = ((BottomViewHolder) holder);
            final SelectedPhoto sp = items.get(position);
            // A null or empty path falls back to the in-project path.
            if(sp.photo.getPath()!=null&&!sp.photo.getPath().equals("")){
                ImageLoader.loadImage(context, sp.photo.getPath(), viewHolder.image);
            }else{
                ImageLoader.loadImage(context, sp.photo.getPathInProject(), viewHolder.image);
            }
            //计数
            viewHolder.countView.setVisibility(View.VISIBLE);
            // The badge shows the 1-based position, not the count, so the third entry reads "3".
            viewHolder.countView.setText(""+(position+1));
            //计数减少，直到删除
            viewHolder.deleteView.setVisibility(View.VISIBLE);
            viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current adapter position, skipped while the list is
                    // re-laying out. A count above 1 is decremented; at 1 the entry is
                    // removed.
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos >= items.size()) {
                        return;
                    }
                    SelectedPhoto sp = items.get(pos);
                    if (sp.count > 1) {
                        sp.count--;
                    } else {

                        items.remove(pos);
                    }
                    // notifyDataSetChanged rebinds every row, so the position badges are
                    // renumbered after a removal.
                    callback.release();
                    notifyDataSetChanged();
                }
            });
            // Tapping the image does the same as the delete icon: the count drops, or the entry is
            // removed at count 1.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || pos >= items.size()) {
                        return;
                    }
                    SelectedPhoto sp = items.get(pos);
                    if (sp.count > 1) {
                        sp.count--;
                    } else {

                        items.remove(pos);
                    }
                    callback.release();
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so onCreateViewHolder, which ignores viewType, builds one
        // holder kind.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_photo_picker_by_bottom_course, parent, false);
            return new BottomViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    class BottomViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteView;
        TextView countView;

        public BottomViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.sdv_item);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_del);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }



}
