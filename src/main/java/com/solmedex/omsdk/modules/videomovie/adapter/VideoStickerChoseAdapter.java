/*
 * Shows a grid of sticker choices in a RecyclerView and reports taps on a sticker or on an add
 * tile to a StickerChoseListener. The stickerType given to the constructor decides three things:
 * the item layout, whether a sticker's url is loaded as given or from the app's asset folder, and
 * whether an item with a null url becomes an add tile. The selected sticker shows its border. The
 * adapter remembers the holder that last drew the selection, so a tap can hide the old border
 * directly without refreshing the list.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every row uses StickerViewHolder, so the onBindViewHolder instanceof check always passes for
 * holders this adapter creates.
 */
public class VideoStickerChoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoStickerDraftModel> items;
    private StickerChoseListener listener;
    private Activity activity;
    /**
     * Index of the tapped sticker, or -1 while nothing has been tapped.
     */
    private int selectedPosition = -1;
    /**
     * Type 4 loads urls as given and sets isFromSDcard on tap. Type 5 loads urls as given, shows
     * an add tile for a null url, and drops the cover padding. Type 6 only changes the layout.
     * Every type other than 4 and 5 reads urls from the asset folder and shows an add tile for a
     * null url.
     */
    private int stickerType;
    /**
     * Holder that last showed the selection border; a tap hides its border before showing the new
     * one.
     */
    private StickerViewHolder selectedHolder;

    public VideoStickerChoseAdapter(FragmentActivity activity, int stickerType) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.stickerType = stickerType;
    }

    /**
     * The adapter keeps the caller's list itself, so later changes to that list show up on the
     * next bind.
     */
    public void setItems(List<VideoStickerDraftModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Type 6 uses its own item layout; every other type shares the sticker layout.
        if (stickerType == 6) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_vs_prop, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_sticker_chose, parent, false);
        }
        
        StickerViewHolder holder = new StickerViewHolder(itemView);
        return holder;
    }

    public void setListener(StickerChoseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        LogUtil.d("VideoStickerChoseAdapter===========" + position);
        if (holder1 instanceof StickerViewHolder) {
            final StickerViewHolder holder = (StickerViewHolder) holder1;
            // Holders are reused, so the body and add-tile visibility are reset first; a holder
            // last bound as an add tile would otherwise keep its body hidden.
            holder.body.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);

            String url = items.get(position).url;
            LogUtil.e("VideoStickerChoseAdapter===========" + url);
            if (stickerType == 4) {
                // sc_type is read with equalsIgnoreCase, so it must be non-null for every type 4
                // item.
                if (items.get(position).sc_type.equalsIgnoreCase("gif"))
                    ImageLoader.loadImage(activity, url, holder.cover);
                else
                    ImageLoader.loadImage(activity, url, holder.cover);
            }else if (stickerType == 5) {

                // For type 5, a null url marks the add tile: the cover is hidden and the add
                // button shown instead.
                if (url == null) {
                    holder.body.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            TextView mText = (TextView) holder.addButton.findViewById(R.id.tv_add);
                            ImageView mImage = (ImageView) holder.addButton.findViewById(R.id.iv_add);
                            // ACTION_DOWN switches the text and icon to the pressed look.
                            // ACTION_UP restores the normal look and fires onAddClick.
                            // ACTION_CANCEL only restores the look, so a gesture that slides away
                            // never triggers an add.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    mText.setTextColor(Color.parseColor("#5c6466"));
                                    mImage.setBackgroundResource(R.mipmap.om_btn_add_sticker_p);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    if (listener != null) {
                                        listener.onAddClick();
                                    }
                                    mText.setTextColor(Color.parseColor("#999999"));
                                    mImage.setBackgroundResource(R.mipmap.om_btn_add_sticker_n);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    mText.setTextColor(Color.parseColor("#999999"));
                                    mImage.setBackgroundResource(R.mipmap.om_btn_add_sticker_n);
                                    break;
                            }
                            // Returning true consumes ACTION_DOWN, which keeps the later ACTION_UP
                            // and ACTION_CANCEL events coming to this listener.
                            return true;
                        }
                    });

                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.d("===========onAddCustomSticker");
                        }
                    });
                    // Returning here means an add tile gets no selection border and no cover click
                    // handler.
                    return;
                }else {
                    if (items.get(position).sc_type.equalsIgnoreCase("gif"))
                        ImageLoader.loadImage(activity, url, holder.cover);
                    else
                        ImageLoader.loadImage(activity, url, holder.cover);
                }

            } else {
                // Types other than 4 and 5 treat a null url as the add tile in the same way as
                // type 5.
                if (url == null) {
                    holder.body.setVisibility(View.GONE);
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            TextView mText = (TextView) holder.addButton.findViewById(R.id.tv_add);
                            ImageView mImage = (ImageView) holder.addButton.findViewById(R.id.iv_add);
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    mText.setTextColor(Color.parseColor("#5c6466"));
                                    mImage.setBackgroundResource(R.mipmap.om_btn_add_sticker_p);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    if (listener != null) {
                                        listener.onAddClick();
                                    }
                                    mText.setTextColor(Color.parseColor("#999999"));
                                    mImage.setBackgroundResource(R.mipmap.om_btn_add_sticker_n);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    mText.setTextColor(Color.parseColor("#999999"));
                                    mImage.setBackgroundResource(R.mipmap.om_btn_add_sticker_n);
                                    break;
                            }
                            return true;
                        }
                    });

                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtil.d("===========onAddCustomSticker");
                        }
                    });
                    return;
                }
                if (items.get(position).sc_type.equalsIgnoreCase("gif"))
                    ImageLoader.loadImage(activity, "file:///android_asset" + File.separator + url, holder.cover);
                else
                    ImageLoader.loadImage(activity, "file:///android_asset" + File.separator + url, holder.cover);
            }

            // Rebinding the selected position also re-registers this holder as selectedHolder, so
            // the next tap hides the border on the view currently on screen.
            if (selectedPosition == position) {
                selectedHolder = holder;
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.border.setVisibility(View.INVISIBLE);
            }
            // position is fixed when the row is bound; the tap records it and moves the border by
            // hand instead of calling notifyDataSetChanged.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    if (selectedHolder != null)
                        selectedHolder.border.setVisibility(View.INVISIBLE);
                    holder.border.setVisibility(View.VISIBLE);
                    selectedHolder = holder;
                    if (listener != null) {
                        // The isFromSDcard flag is set only for type 4, and only when a listener
                        // is present, just before the listener receives the item.
                        if (stickerType == 4){
                            items.get(position).isFromSDcard = true;
                        }
                        listener.onItemClick(v, position, items.get(position));
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        LogUtil.d("VideoStickerChoseAdapter======getItemCount=====" + items.size());
        return items.size();
    }

    /**
     * An inner class, so the constructor can read the adapter's stickerType.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public View border,body,addButton;

        public StickerViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.imgv_cover);
            border = itemView.findViewById(R.id.border_body);
            body = itemView.findViewById(R.id.fl_body);
            addButton = itemView.findViewById(R.id.fl_add);
            // Type 5 covers fill their frame with no padding.
            if (stickerType == 5)
                cover.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * onItemClick receives the tapped sticker's model. onAddClick fires on the add tile's
     * ACTION_UP.
     */
    public interface StickerChoseListener {
        void onItemClick(View v, int position, VideoStickerDraftModel items);

        void onAddClick();
    }
}
