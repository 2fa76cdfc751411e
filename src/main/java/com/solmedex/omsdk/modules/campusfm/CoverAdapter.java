/*
 * Shows cover images from a list of SoundDraftModel items, followed by one extra "add" tile, and
 * tracks which cover the user picked. onCreateViewHolder and onBindViewHolder hand off to
 * createItemHolder and bindItem. A click on a cover reports its position to the listener, moves
 * the check mark from the previously checked holder and stores the position. getSelectedCoverUrl
 * later turns that position into the chosen item's coverUrl.
 */
package com.solmedex.omsdk.modules.campusfm;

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

/**
 * 封面选择
 */
public class CoverAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; entries are cast to SoundDraftModel when bound or read, so an element of any other
     * type fails with ClassCastException.
     */
    private List items;

    private OnItemClickListener itemClickListener;
    /**
     * Holder whose check mark was last turned on by a click, kept so the next click can clear that
     * mark directly without rebinding.
     */
    private CoverViewHolder selectedHolder;
    /**
     * -1 means nothing is chosen; setSelectedPosition can preset it before binding so the matching
     * item is drawn checked.
     */
    private int selectedPosition = -1;

    public CoverAdapter(List items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public CoverViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_fm_cover, parent, false);
        return new CoverViewHolder(view);
    }

    /**
     * Returns null while no position is selected, otherwise the coverUrl of the item at
     * selectedPosition; clicking the add tile leaves the selection unchanged.
     */
    public String getSelectedCoverUrl(){
        if(selectedPosition<0){
            return null;
        }
        SoundDraftModel model = (SoundDraftModel) getItem(selectedPosition);
        return model.coverUrl;
    }

    public void bindItem(final CoverViewHolder holder, final int position) {
        // The position one past the last item is the add tile: with 3 items, positions 0-2 show
        // covers and position 3 shows only the add view.
        if (position == items.size()) {
            holder.bodyView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
        } else {
            holder.bodyView.setVisibility(View.VISIBLE);
            holder.addView.setVisibility(View.GONE);
        }

        // Attached on every holder but reachable only on the add tile, since addView is hidden
        // elsewhere; it reports -1 so the listener can tell it apart from a cover.
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(-1);
                }
            }
        });
        
        // The add tile has no model, so binding must stop here before items.get, which would throw
        // for index items.size().
        if(position == items.size()){
            return;
        }

        if (selectedPosition == position) {
            holder.checkView.setBackgroundResource(R.mipmap.om_check);
        } else {
            holder.checkView.setBackgroundResource(R.mipmap.om_check_null);
        }

        SoundDraftModel model = (SoundDraftModel) items.get(position);
        ImageLoader.loadImage(holder.coverView.getContext(), "file:///android_asset" + File.separator + model.coverUrl, holder.coverView);
        //选择
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }

                // The listener is notified first, then the check mark moves; the previous holder
                // is cleared directly rather than through rebinding.
                if (selectedHolder != null) {
                    selectedHolder.checkView.setBackgroundResource(R.mipmap.om_check_null);
                }
                holder.checkView.setBackgroundResource(R.mipmap.om_check);
                selectedHolder = holder;
                selectedPosition = position;
            }
        });
    
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CoverViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class CoverViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        ImageView checkView;
        View addView;
        View bodyView;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.sdv_fm_cover);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            bodyView = itemView.findViewById(R.id.fl_body);
            addView = itemView.findViewById(R.id.ll_add);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the item count, to make room for the trailing add tile; an empty list
        // still shows the add tile alone.
        return items.size()+1;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
