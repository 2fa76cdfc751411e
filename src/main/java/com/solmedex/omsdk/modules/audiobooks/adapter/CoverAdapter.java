/*
 * Shows cover images for SoundDraftModel items, plus one trailing add cell, and tracks which cover
 * is selected. Clicking a cover passes its position to the listener and moves the check mark
 * directly on the cached holders, without a rebind. Clicking either add view reports -1.
 * setSelectedPosition instead rebinds everything, and bindItem redraws each check mark from
 * selectedPosition.
 */
package com.solmedex.omsdk.modules.audiobooks.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.draft.SoundDraftModel;

import java.io.File;
import java.util.List;

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverViewHolder> {
    /**
     * A raw list whose elements are cast to SoundDraftModel when a row is bound or when the
     * selected URL is read.
     */
    private List items;
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first cover is selected until a cover click or setSelectedPosition
     * changes it.
     */
    private int selectedPosition = 0;
    /**
     * The holder last drawn or clicked as selected, kept so that a cover click can clear its check
     * mark without a rebind.
     */
    private CoverViewHolder selectedHolder;
    private boolean addMode = false;

    public CoverAdapter(List items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeId) {
        return newViewHolder(viewGroup, typeId);
    }

    class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView check;
        View body;
        View addView;
        View grayAddView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.sdv_fm_cover);
            check = (ImageView) itemView.findViewById(R.id.iv_check);

            body = itemView.findViewById(R.id.fl_body);
            addView = itemView.findViewById(R.id.ll_add);
            grayAddView = itemView.findViewById(R.id.ll_gray_add);
        }
    }


    public String getSelectedCoverUrl() {
        // A negative position yields null. Any other value is read from items and cast, so it must
        // be a valid item index.
        if (selectedPosition < 0) return null;
        return ((SoundDraftModel) getItem(selectedPosition)).coverUrl;
    }

    @Override
    public int getItemCount() {
        // The extra cell, at index items.size(), is the add cell.
        return items.size() + 1;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public CoverViewHolder newViewHolder(ViewGroup viewGroup, int typeId) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.om_item_fm_cover, viewGroup, false);
        return new CoverViewHolder(itemView);
    }

    public void setAddMode(boolean addMode) {
        // Does not call notify, so the change shows only the next time the add cell is bound.
        this.addMode = addMode;
    }

    @Override
    public void onBindViewHolder(CoverViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    public void bindItem(final CoverViewHolder holder, final int position) {
        // In addMode the add cell hides the cover body and shows the gray add view; otherwise it
        // shows the normal add view. Cover rows hide both add views.
        if (position == items.size()) {
            if (addMode) {
                holder.body.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
                holder.grayAddView.setVisibility(View.VISIBLE);
            } else {
                holder.body.setVisibility(View.GONE);
                holder.addView.setVisibility(View.VISIBLE);
                holder.grayAddView.setVisibility(View.GONE);

            }
        } else {
            holder.body.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
            holder.grayAddView.setVisibility(View.GONE);

        }
        // Both add listeners are attached on every row but only get clicks where their views are
        // visible. The value -1 tells the listener the add cell was clicked.
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(-1);
                }
            }
        });

        holder.grayAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(-1);
                }
            }
        });

        // The add cell has no cover or check mark, so binding stops here.
        if (position == items.size()) {
            return;
        }
        if (selectedPosition == position) {
            holder.check.setBackgroundResource(R.mipmap.om_check);
            selectedHolder = holder;
        } else {
            holder.check.setBackgroundResource(R.mipmap.om_check_null);
        }
        SoundDraftModel soundDraftModel = (SoundDraftModel) items.get(position);
        // coverUrl is a path relative to the app's assets folder.
        ImageLoader.loadImage(holder.cover.getContext(), "file:///android_asset" + File.separator + soundDraftModel.coverUrl, holder.cover, 3);
        // position is the bind-time value captured by the listener.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }

                // Moves the mark by hand: it clears the mark on the previously selected holder and
                // sets it here, keeping selectedPosition in step without notifyDataSetChanged.
                if (selectedHolder != null) {
                    selectedHolder.check.setBackgroundResource(R.mipmap.om_check_null);
                }
                holder.check.setBackgroundResource(R.mipmap.om_check);
                selectedHolder = holder;
                selectedPosition = position;
            }
        });
    }
}
