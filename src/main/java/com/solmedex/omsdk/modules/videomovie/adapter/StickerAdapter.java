/*
 * Lists sticker drafts as cover images loaded from the app's assets and reports a completed press
 * on a sticker to a listener. A touch listener on each cover shows the border while the finger is
 * down and hides it on release or cancel. Only a release calls the listener, with the position
 * captured at bind time and the sticker at that position. Binding also shows the border on the row
 * matching selectedPosition, which starts at -1, so at first no row matches.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.halfsize.common.OnItemClickListener2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty and, after setStickers, refers to the caller's list rather than a copy.
     */
    private List<VideoStickerDraftModel> stickers;
    private OnItemClickListener2 itemClickListener;
    private int selectedPosition = -1;
    private Activity activity;
    private StickerViewHolder selectedHolder;

    public StickerAdapter(FragmentActivity activity) {
        this.activity = activity;
        stickers = new ArrayList<>();
    }

    public void setStickers(List<VideoStickerDraftModel> stickers) {
        this.stickers = stickers;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sceneItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.om_item_gif_sticker_prop, parent, false);
        return new StickerViewHolder(sceneItem);
    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LogUtil.d("VideoStickerChoseAdapter===========" + position);
        if (holder instanceof StickerViewHolder) {
            final StickerViewHolder viewHolder = (StickerViewHolder) holder;
            if (stickers.get(position).sc_type.equalsIgnoreCase("gif")) {
                ImageLoader.loadImage(viewHolder.border.getContext(), "file:///android_asset"
                        + File.separator + stickers.get(position).url, viewHolder.cover);
            } else {
                ImageLoader.loadImage(viewHolder.border.getContext(), "file:///android_asset"
                        + File.separator + stickers.get(position).url, viewHolder.cover);
            }
            // Both branches set the border, so a recycled holder never keeps a border from its
            // previous row.
            if (selectedPosition == position) {
                selectedHolder = viewHolder;
                viewHolder.border.setVisibility(View.VISIBLE);
            } else {
                viewHolder.border.setVisibility(View.INVISIBLE);
            }
            viewHolder.cover.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true for every action keeps the gesture coming to this view, so
                    // ACTION_UP arrives. It also stops the view's own onTouchEvent, so a click
                    // listener on the cover would not fire.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            viewHolder.border.setVisibility(View.VISIBLE);
                            break;
                        // Any release reaches this case, even after the finger has moved off the
                        // cover; the border is hidden before the listener is called.
                        case MotionEvent.ACTION_UP:
                            viewHolder.border.setVisibility(View.INVISIBLE);
                            if (null != itemClickListener) {
                                itemClickListener.onItemClick(view, position, stickers.get(position));
                            }
                            break;
                        // A cancel, such as when a scrolling parent takes over the gesture, only
                        // hides the border and reports nothing.
                        case MotionEvent.ACTION_CANCEL:
                            viewHolder.border.setVisibility(View.INVISIBLE);
                            break;
                    }
                    return true;
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        LogUtil.d("VideoStickerChoseAdapter======getItemCount=====" + stickers.size());
        return stickers.size();
    }

    @Override
    public int getItemViewType(int viewType) {
        // Always 0, so every row is a StickerViewHolder and the instanceof check in
        // onBindViewHolder always passes.
        return 0;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public View border;

        public StickerViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id
                    .imgv_cover);
            border = itemView.findViewById(R.id.border_body);
        }

    }

}
