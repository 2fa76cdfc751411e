/*
 * Shows video effect drafts as image tiles and reports which one the user taps. setEffects copies
 * the given entries into the adapter's own list and refreshes the view. onBindViewHolder loads
 * each effect's image by the resource id it looks up and stores the model as the tag of the image
 * view. The click handler, built once per holder, reads that tag back, so a recycled holder
 * reports the model it was last bound to. Taps are ignored until a listener is set.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<VideoEffectDraftModel> effects;
    Context context;
    private OnEffectSelectListener listener;

    public EffectAdapter(Context context) {
        effects = new ArrayList<>();
        this.context = context;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to the caller's
     * list do not reach the adapter until this is called again; a null argument throws from
     * addAll.
     */
    public void setEffects(List<VideoEffectDraftModel> effects) {
        this.effects.clear();
        this.effects.addAll(effects);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.om_item_choose_select_effect, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoEffectDraftModel model = effects.get(position);
        EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
        ImageLoader.loadImage(context, VideoEffectDraftModel.getResIdByEffect(model.mEVideoEffect), effectViewHolder
                .selectView, 4);
        // The click handler in EffectViewHolder reads this tag, so it must be set on every bind,
        // not only when the holder is created.
        effectViewHolder.selectView.setTag(model);

    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public void setOnEffectSelectListener(OnEffectSelectListener listener) {
        this.listener = listener;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView selectView;

        public EffectViewHolder(View itemView) {
            super(itemView);
            selectView = (ImageView) itemView.findViewById(R.id.iv_select);
            // Attached once per holder and reading the current tag at tap time, so binding never
            // has to replace the listener.
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEffectSelected((VideoEffectDraftModel) view.getTag());
                    }
                }
            });
        }
    }

    public interface OnEffectSelectListener {
        void onEffectSelected(VideoEffectDraftModel model);
    }
}
