/*
 * Shows the effects placed on a video, each tile with a cover image and its duration, and handles
 * select, edit and delete on them. A first tap on a tile selects it and tells the listener; a
 * second tap on the already selected tile asks the listener to edit it. The selected tile gets a
 * dark translucent background, a border, edit and delete icons and green time text. The delete
 * icon opens a confirmation dialog whose confirm calls removeEffect. Every state change ends in
 * notifyDataSetChanged, so all visible tiles are rebound.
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
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

public class EffectEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty and never becomes null, because setEffects swaps in an empty list when given
     * null.
     */
    private List<VideoEffectDraftModel> effects = new ArrayList<>();
    EffectEditListener listener;
    /**
     * Index of the selected tile, or -1 for none; getSelectedEffect checks it against the list
     * size before using it.
     */
    private int selectedPosition = -1;
    private Context context;

    public EffectEditAdapter(Context context) {
        this.context = context;
    }

    public void setEffects(List<VideoEffectDraftModel> effects) {
        // The caller's list is kept by reference, so removeEffect removes from that same list, and
        // onEffectsChanged hands it back to the listener.
        this.effects = effects == null ? new ArrayList<VideoEffectDraftModel>() : effects;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View sceneItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.om_item_video_sticker, parent, false);
        return new EffectEditViewHolder(sceneItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoEffectDraftModel model = effects.get(position);
        final EffectEditViewHolder viewHolder = (EffectEditViewHolder) holder;
        // Every styled view is set in both branches, so a recycled holder that was selected loses
        // all of that styling when bound to an unselected tile.
        if (position == selectedPosition) {
            viewHolder.background.setAlpha(0.3f);
            viewHolder.background.setBackgroundColor(Color.parseColor("#000000"));
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            viewHolder.editIcon.setVisibility(View.VISIBLE);
            viewHolder.border.setVisibility(View.VISIBLE);
            viewHolder.timeText.setTextColor(Color.parseColor("#55be50"));
        } else {
            viewHolder.editIcon.setVisibility(View.INVISIBLE);
            viewHolder.background.setAlpha(0f);
            viewHolder.background.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.deleteIcon.setVisibility(View.INVISIBLE);
            viewHolder.border.setVisibility(View.INVISIBLE);
            viewHolder.timeText.setTextColor(Color.parseColor("#999999"));
        }
        ImageLoader.loadImage(context, VideoEffectDraftModel.getDrawableInt(effects.get(position).mEVideoEffect), viewHolder
                .cover);
        viewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tile that is already selected means edit, and tapping any other tile
                // means select. onEffectSelected runs before selectedPosition changes, so during
                // that callback getSelectedEffect still returns the previous selection.
                if (selectedPosition == position) {
                    if (listener != null) {
                        listener.onEffectEdit(position, effects.get(position));
                    }
                } else {
                    if (listener != null) {
                        listener.onEffectSelected(position, effects.get(position));
                    }
                    selectedPosition = position;
                }
                // A full refresh, so the previously selected tile drops its styling and the newly
                // selected one gains it.
                notifyDataSetChanged();
            }
        });

        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TipsDialog(context,
                        "温馨提示", "确定删除该特效吗？", new TipsDialog.TipsDialogListener() {

                    @Override
                    public void onConfirm() {
                        // Uses the position captured when this tile was bound.
                        removeEffect(position);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        // start and end are parsed as whole-number strings; anything else makes Long.valueOf throw
        // NumberFormatException. Example: start "1500" and end "4000" give 2500, which
        // formatMinSecCentis turns into the shown text.
        long duration = Long.valueOf(model.end) - Long.valueOf(model.start);
        viewHolder.timeText.setText(TimeFormatter.formatMinSecCentis(duration));
    }

    /**
     * Accepts any int; a value outside the list matches no tile, and getSelectedEffect returns
     * null for it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public VideoEffectDraftModel getSelectedEffect() {
        if (selectedPosition >= 0 && selectedPosition < effects.size()) {
            return effects.get(selectedPosition);
        } else {
            return null;
        }
    }

    /**
     * Removing the selected index clears the selection; removing any other index leaves
     * selectedPosition as it was. The listener hears about it after the refresh, with the removed
     * index and the already shortened list.
     */
    public void removeEffect(int index) {
        effects.remove(index);
        if (index == selectedPosition) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onEffectsChanged(index, effects);
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public void setListener(EffectEditListener listener) {
        this.listener = listener;
    }

    private class EffectEditViewHolder extends RecyclerView.ViewHolder {
        ImageView editIcon;
        ImageView deleteIcon;
        ImageView cover;
        TextView timeText;
        View border;
        ImageView background;

        public EffectEditViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.border_body);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_del);
            background = (ImageView) itemView.findViewById(R.id.iv_bg);
            editIcon = (ImageView) itemView.findViewById(R.id.iv_edit);
            cover = (ImageView) itemView.findViewById(R.id.imgv_cover);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    public interface EffectEditListener {
        void onEffectSelected(int position, VideoEffectDraftModel model);

        void onEffectsChanged(int removePosition, List<VideoEffectDraftModel> effects);

        void onEffectEdit(int position, VideoEffectDraftModel models);
    }


}
