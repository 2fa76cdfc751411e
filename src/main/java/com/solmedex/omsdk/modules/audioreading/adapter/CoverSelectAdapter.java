/*
 * Shows a horizontal list of cover drafts with a trailing add button and tracks which single cover
 * is checked. The adapter reports one more item than there are drafts; the extra last position
 * shows only the add button, which reports -1 to the item listener. Tapping a cover reports its
 * position, moves the check mark by hand through the holder that last showed it and records the
 * new selection without a full refresh. setSelectedPosition instead changes the selection from
 * outside and rebinds every row.
 */
package com.solmedex.omsdk.modules.audioreading.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.draft.SoundDraftModel;

import java.util.List;

public class CoverSelectAdapter extends RecyclerView.Adapter {

    private List drafts;

    private Context context;

    /**
     * Starts at 0, so the first draft is checked until something else is chosen.
     */
    private int selectedPosition = 0;

    /**
     * The holder now showing the check mark; a tap uses it to clear the old mark without rebinding
     * the list.
     */
    private CoverViewHolder selectedHolder;

    private OnItemClickListener itemClickListener;


    public CoverSelectAdapter(Context context, List drafts) {
        this.context = context;
        this.drafts = drafts;
    }

    /**
     * With three drafts this returns 4: positions 0 to 2 are covers and position 3 is the add
     * button.
     */
    @Override
    public int getItemCount() {
        // one extra item at the end for the add button
        return drafts.size() + 1;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCoverHolder(parent, viewType);
    }

    public void setSelectedPosition(int index) {
        this.selectedPosition = index;
        notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCover((CoverViewHolder) holder, position);
    }

    /**
     * Only positions below drafts.size() are valid here, so the add-button position must not be
     * passed.
     */
    public Object getItem(int position) {
        return drafts.get(position);
    }

    public CoverViewHolder createCoverHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_cover_audio_reading, parent, false);
        return new CoverViewHolder(view);
    }

    public String getSelectedCoverUrl() {
        // A negative selection means nothing is chosen, so no cover URL exists.
        if (selectedPosition < 0) {
            return null;
        }
        SoundDraftModel model = (SoundDraftModel) getItem(selectedPosition);
        return model.coverUrl;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void bindCover(final CoverViewHolder holder, final int position) {
        // The last position hides the photo container and shows only the add button; every other
        // row does the reverse.
        if (position == drafts.size()) {
            holder.photoContainer.setVisibility(View.GONE);
            holder.addImage.setVisibility(View.VISIBLE);
        } else {
            holder.photoContainer.setVisibility(View.VISIBLE);
            holder.addImage.setVisibility(View.GONE);
        }
        // The add listener is set on every holder, but it can only be tapped where the add image
        // is visible.
        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(-1);
                }
            }
        });

        // The add-button row has no draft behind it, so binding stops before the check mark and
        // draft lookup.
        if(position == drafts.size()){
            return;
        }

        if (selectedPosition == position) {
            holder.checkImage.setBackgroundResource(R.mipmap.om_cb_checked);
            // Binding the selected row records its holder, so a later tap can clear this mark.
            selectedHolder = holder;
        } else {
            holder.checkImage.setBackgroundResource(R.mipmap.om_check_null);
        }

        SoundDraftModel soundDraftModel = (SoundDraftModel) drafts.get(position);
        // The cover is decoded through FileUtils.decodeAssetBitmap from the draft's coverUrl
        // before it is handed to the image loader.
        ImageLoader.loadImage(context,  FileUtils.decodeAssetBitmap(context,soundDraftModel.coverUrl),holder.photoImage,5);
        holder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told first; only then does the check mark move from the old
                // holder to this one.
                if(itemClickListener != null){
                    itemClickListener.onItemClick(position);
                }

                if (selectedHolder != null) {
                    selectedHolder.checkImage.setBackgroundResource(R.mipmap.om_check_null);
                }
                holder.checkImage.setBackgroundResource(R.mipmap.om_cb_checked);
                selectedHolder = holder;
                // The position captured at bind time is stored with no notify, so only the two
                // affected holders change on screen.
                selectedPosition = position;
            }
        });
    }

    class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;
        ImageView checkImage;
        View photoContainer;
        ImageView addImage;

        public CoverViewHolder(View view) {
            super(view);
            photoImage = (ImageView) view.findViewById(R.id.iv_photo);
            checkImage = (ImageView) view.findViewById(R.id.iv_check);
            photoContainer = view.findViewById(R.id.view_photo);
            addImage = (ImageView) view.findViewById(R.id.iv_add);
        }
    }
}
