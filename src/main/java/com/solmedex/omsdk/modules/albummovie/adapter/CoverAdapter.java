/*
 * Shows photo drafts as cover thumbnails in a RecyclerView, with at most one item highlighted.
 * selectedPos holds the highlight and starts at -1 for none. setSelected, setItems and removeAt
 * change state and then redraw the whole list. bindHolder loads each photo URL into its cover view
 * and shows the border, background and edit overlays only at the selected position.
 */
package com.solmedex.omsdk.modules.albummovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.album.PhotoPartDraftModel;

import java.util.List;

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverViewHolder> {
    /**
     * Kept by reference, not copied, so removeAt also changes the list object the caller passed
     * in.
     */
    private List<PhotoPartDraftModel> items;
    private Context context;
    /**
     * Index of the highlighted item; -1 means none, since no position equals it.
     */
    private int selectedPos = -1;

    public CoverAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public List<PhotoPartDraftModel> getItems() {
        return items;
    }

    public boolean isSelected(int pos) {
        return pos == selectedPos;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelected(int pos) {
        selectedPos = pos;
        notifyDataSetChanged();
    }

    /**
     * selectedPos is not shifted on removal, so the highlight stays on the index: with 2 selected,
     * removing 0 highlights the item that was at 3.
     */
    public void removeAt(int pos) {
        items.remove(pos);
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selectedPos;
    }

    public PhotoPartDraftModel getItem(int pos) {
        return items.get(pos);
    }

    public CoverViewHolder createHolder(ViewGroup parent, int viewType) {
        CoverViewHolder holder = new CoverViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_album_manage, parent, false));
        return holder;
    }

    public void bindHolder(CoverViewHolder holder, final int position) {
        PhotoPartDraftModel photo = getItem(position);
        ImageLoader.loadImage(context, photo.photoUrl, holder.coverView, 3);
        // Both branches set every overlay, because a recycled holder keeps the visibility from the
        // row it showed before.
        if (position == selectedPos) {
            holder.borderView.setVisibility(View.VISIBLE);
            holder.bgView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.VISIBLE);
        } else {
            holder.borderView.setVisibility(View.GONE);
            holder.bgView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CoverViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        ImageView deleteView;
        View borderView;
        ImageView bgView;
        ImageView editView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.imgv_cover);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_del);
            bgView = (ImageView) itemView.findViewById(R.id.iv_bg);
            borderView = itemView.findViewById(R.id.border_body);
            editView = (ImageView) itemView.findViewById(R.id.iv_edit);
        }
    }
}
