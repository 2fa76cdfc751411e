/*
 * Lists the stickers placed on a video, one row each, with one selected row that shows edit and
 * delete buttons and a green duration. A tap on an unselected row selects it and reports
 * onStickerSelected; a tap on the selected row reports onStickerEdit instead. Delete asks for
 * confirmation in a TipsDialog, then removes the entry and reports the remaining list through
 * onStickersChanged. Covers load from the app's assets or from a file path, depending on
 * isFromSDcard.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<VideoStickerDraftModel> stickers = new ArrayList<>();
    /**
     * Starts at 0, so the first sticker is selected as soon as there is one. getSelectedSticker
     * checks the range because this index can fall outside the list.
     */
    private int selectedPosition = 0;

    private class StickerViewHolder extends RecyclerView.ViewHolder{
        ImageView cover;
        ImageView editButton;
        ImageView deleteButton;
        View borderBody;
        ImageView bgImage;
        TextView durationText;

        public StickerViewHolder(View itemView) {
            super(itemView);
            borderBody = itemView.findViewById(R.id.border_body);
            deleteButton = itemView.findViewById(R.id.iv_del);
            bgImage = itemView.findViewById(R.id.iv_bg);
            editButton = itemView.findViewById(R.id.iv_edit);
            cover = itemView.findViewById(R.id.imgv_cover);
            durationText = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setStickers(List<VideoStickerDraftModel> stickers) {
        // A null list is replaced by an empty one, so the count and binding never read null.
        this.stickers = stickers == null ? new ArrayList<VideoStickerDraftModel>() : stickers;
        this.notifyDataSetChanged();
    }

    public StickerAdapter2(Context context) {
        this.context = context;
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_sticker, parent, false);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoStickerDraftModel model = stickers.get(position);
        StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
        // Every attribute is set in both branches, because recycled holders would otherwise keep
        // the selected look.
        if (position == selectedPosition) {
            stickerViewHolder.bgImage.setAlpha(0.3f);
            stickerViewHolder.bgImage.setBackgroundResource(R.drawable.om_sticker_corner_black);
            stickerViewHolder.deleteButton.setVisibility(View.VISIBLE);
            stickerViewHolder.editButton.setVisibility(View.VISIBLE);
            stickerViewHolder.borderBody.setVisibility(View.VISIBLE);
            stickerViewHolder.durationText.setTextColor(Color.parseColor("#55be50"));

        } else {
            stickerViewHolder.editButton.setVisibility(View.INVISIBLE);
            stickerViewHolder.bgImage.setAlpha(0.2f);
            stickerViewHolder.bgImage.setBackgroundResource(R.drawable.om_sticker_corner_white);
            stickerViewHolder.deleteButton.setVisibility(View.INVISIBLE);
            stickerViewHolder.borderBody.setVisibility(View.INVISIBLE);
            stickerViewHolder.durationText.setTextColor(Color.parseColor("#999999"));
        }

        //assets 内置素材和 SD 卡素材，分别处理
        if (model.sc_type.equalsIgnoreCase("gif") && model.isFromSDcard == false) {
            ImageLoader.loadImage(context,
                    "file:///android_asset" + File.separator + stickers.get(position).url
                    , stickerViewHolder.cover);
        } else if (model.sc_type.equalsIgnoreCase("png") && model.isFromSDcard == false) {
            ImageLoader.loadImage(context,
                    "file:///android_asset" + File.separator + stickers.get(position).url
                    , stickerViewHolder.cover);
        } else if (model.sc_type.equalsIgnoreCase("gif") && model.isFromSDcard == true) {
            ImageLoader.loadImage(context,
                    stickers.get(position).url
                    , stickerViewHolder.cover);
        } else if (model.sc_type.equalsIgnoreCase("png") && model.isFromSDcard == true) {
            ImageLoader.loadImage(context,
                    stickers.get(position).url
                    , stickerViewHolder.cover);
        }

        stickerViewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on a row selects it; a second tap on the same row opens editing.
                // selectedPosition changes only in the select branch, and the full refresh then
                // redraws both the old and new selected rows.
                if (selectedPosition == position) {
                    if(listener!=null){
                        listener.onStickerEdit(position, stickers.get(position));
                    }
                } else {
                    if (listener != null) {
                        listener.onStickerSelected(position, stickers.get(position));
                    }
                    selectedPosition = position;
                }
                StickerAdapter2.this.notifyDataSetChanged();
            }
        });

        stickerViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog asks whether to delete the sticker. Removal happens only
                // on confirm; cancel leaves the list unchanged.
                TipsDialog tipsDialog = new TipsDialog(context,
                        "温馨提示", "确定删除该贴纸吗？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        removeSticker(position);
                    }
                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
            }
        });

        // The duration is end minus start. For example, a start of 1000 and an end of 4500 give
        // 3500, which TimeFormatter turns into display text.
        long duration = Long.valueOf(model.end) - Long.valueOf(model.start);
        stickerViewHolder.durationText.setText(TimeFormatter.formatTime(duration));
    }

    /**
     * Sets the highlight from outside without calling any listener, then redraws all rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    /**
     * Returns null when the list is empty or the stored index is past its end, for example after
     * entries have been removed.
     */
    public VideoStickerDraftModel getSelectedSticker() {
        if (this.selectedPosition >= 0 && this.selectedPosition < stickers.size()) {
            return stickers.get(this.selectedPosition);
        } else {
            return null;
        }
    }

    /**
     * Removes the entry, redraws, then gives the listener the removed index and the remaining
     * list.
     */
    public void removeSticker(int position) {
        stickers.remove(position);
        this.notifyDataSetChanged();
        if (listener != null) {
            listener.onStickersChanged(position, stickers);
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Optional. Every call through it is null-checked.
     */
    StickerListener listener;

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public interface StickerListener {
        public void onStickerSelected(int position, VideoStickerDraftModel model);

        public void onStickersChanged(int position, List<VideoStickerDraftModel> stickers);

        void onStickerEdit(int position, VideoStickerDraftModel model);
    }
}
