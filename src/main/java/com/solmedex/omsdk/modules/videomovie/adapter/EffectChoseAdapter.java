/*
 * Lists effect drafts with a cover image and a name, marks one chosen item with a border, and
 * reports taps to a listener. selectedPosition holds the chosen index and selectedHolder holds the
 * holder currently showing the border. A tap hides the border on the old holder, shows it on the
 * tapped one and stores both before calling the listener. Binding reapplies the border from
 * selectedPosition, so rows scrolled back into view show the right state.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EffectChoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoEffectDraftModel> effects;
    private Activity activity;
    /**
     * -1 means nothing is chosen: no position equals it, so every bound row hides its border.
     */
    private int selectedPosition = -1;
    /**
     * Lets a tap hide the previous border directly without a full refresh; it is reassigned
     * whenever the chosen position is bound.
     */
    private EffectChoseViewHolder selectedHolder;
    private OnEffectChoseListener listener;

    public EffectChoseAdapter(Activity activity) {
        this.activity = activity;
        effects = new ArrayList<>();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so the caller's later changes
     * show up on the next count or bind.
     */
    public void setEffects(List<VideoEffectDraftModel> effects) {
        this.effects = effects;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.om_item_video_effect_chose, parent, false);
        return new EffectChoseViewHolder(itemView);
    }

    public void setListener(OnEffectChoseListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        LogUtil.d("VideoStickerChoseAdapter===========" + position);
        if (holder instanceof EffectChoseViewHolder) {
            final EffectChoseViewHolder viewHolder = (EffectChoseViewHolder) holder;
            viewHolder.nameText.setText(effects.get(position).mEVideoEffect.getName());

            ImageLoader.loadImage(activity, effects.get(position).drawableInt, viewHolder.cover);
            // Both branches set the border, which recycled holders need: a holder that last showed
            // the border but now holds another position has it hidden here.
            if (selectedPosition == position) {
                selectedHolder = viewHolder;
                viewHolder.border.setVisibility(View.VISIBLE);
            } else {
                viewHolder.border.setVisibility(View.INVISIBLE);
            }
            // The handler captures this bind's position. Example: with item 0 chosen, tapping item
            // 2 hides item 0's border, shows item 2's, sets selectedPosition to 2 and then calls
            // the listener with 2 and effects.get(2).
            viewHolder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    if (null != selectedHolder) {
                        selectedHolder.border.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.border.setVisibility(View.VISIBLE);
                    selectedHolder = viewHolder;
                    if (null != listener) {
                        listener.onEffectClick(view, position, effects.get(position));
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        LogUtil.d("VideoStickerChoseAdapter======getItemCount=====" + effects.size());
        return effects.size();
    }

    /**
     * Always 0, so every row uses one holder type and the instanceof check in onBindViewHolder
     * always passes.
     */
    @Override
    public int getItemViewType(int viewType) {
        return 0;
    }

    class EffectChoseViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView nameText;
        public View border;

        public EffectChoseViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id
                    .imgv_cover);
            border = itemView.findViewById(R.id.border_body);
            nameText = (TextView) itemView.findViewById(R.id
                    .tv_content);
        }

    }

    public interface OnEffectChoseListener {
        void onEffectClick(View view, int position, VideoEffectDraftModel model);
    }

}
