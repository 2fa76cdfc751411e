/*
 * Shows the clips of the first location's draft as a strip. Between each pair of neighbouring
 * clips sits a separator cell that stands for the transition after the earlier clip. setData
 * builds the list. Tapping a separator selects it and passes its clip to a
 * TransitionSelectListener, and setTransition then writes the chosen transition onto that clip.
 * Each separator's icon and label show whether its clip has a transition.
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

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;

import java.util.ArrayList;
import java.util.List;

public class VideoTransitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Clip entries and separator entries alternate. Each separator holds the same part object as
     * the clip just before it.
     */
    private List<TransitionPart> items;
    private TransitionSelectListener listener;
    /**
     * The selection starts on index 1, which is the first separator whenever there are at least
     * two clips.
     */
    private int selectedPosition = 1;
    private Context context;
    /**
     * Separator view type; these rows use the transition layout with an icon and a label.
     */
    public final int TYPE_DIVIDER = 1;
    /**
     * Clip view type; these rows use the cover layout.
     */
    public final int TYPE_ITEM = 2;

    public VideoTransitionAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    /**
     * One row of the strip: a clip or a separator, plus the part it refers to.
     */
    private class TransitionPart {
        boolean isSeparator = false;
        VideoPartDraftModel part;

        public TransitionPart(boolean isSeparator, VideoPartDraftModel part) {
            this.isSeparator = isSeparator;
            this.part = part;
        }
    }

    /**
     * Returns the clip entries in order, without the separators. For clips A, B and C the result
     * is A, B, C.
     */
    public List<VideoPartDraftModel> getSelectableParts() {
        List<VideoPartDraftModel> parts = new ArrayList<>();
        for (TransitionPart tp : items) {
            if (!tp.isSeparator)
                parts.add(tp.part);
        }
        return parts;
    }

    public void setTransition(EVideoTransitions transition) {
        // The transition is written onto the part of the selected row. For a separator, that part
        // is the clip before it.
        items.get(selectedPosition).part.transitions = transition;
        notifyDataSetChanged();
    }

    public void setData(FilmVideoBiz model) {
        items.clear();
        // Only the first entry of didianList is used; it must exist and hold the videos.
        DidianDraftModel draftModel = model.getMetadataDraftModel().didianList.get(0);
        for (int i = 0; i < draftModel.videos.size(); i++) {
            items.add(new TransitionPart(false, draftModel.videos.get(i)));
            // A separator is added after every clip except the last. Three clips give A, sep(A),
            // B, sep(B), C, so five rows with separators at indices 1 and 3.
            if (i + 1 != draftModel.videos.size()) {
                items.add(new TransitionPart(true, draftModel.videos.get(i)));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        if (items.get(position).isSeparator)
            return TYPE_DIVIDER;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_transition_02, parent, false);
            TransitionViewHolder holder = new TransitionViewHolder(itemView);
            return holder;
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_transition_01, parent, false);
            CoverViewHolder holder = new CoverViewHolder(itemView);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        TransitionPart item = items.get(position);

        if (holder1 instanceof CoverViewHolder) {
            CoverViewHolder holder = (CoverViewHolder) holder1;
            ImageLoader.loadImage(holder.cover.getContext(), item.part.thumbnailUrl, holder.cover, 2);
        } else if (holder1 instanceof TransitionViewHolder) {
            TransitionViewHolder holder = (TransitionViewHolder) holder1;;
            final VideoPartDraftModel part = item.part;
            // Icon priority: the selected separator shows the check icon with the highlight color.
            // Otherwise style0 shows the "no" icon and any other transition shows the "has" icon.
            if (position == selectedPosition) {
                holder.icon.setImageResource(R.mipmap.om_video_transition_check);
                holder.label.setTextColor(Color.parseColor("#55be50"));
            } else if (part != null && part.transitions == EVideoTransitions.style0) {
                holder.icon.setImageResource(R.mipmap.om_video_transition_no);
                holder.label.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.icon.setImageResource(R.mipmap.om_video_transition_has);
                holder.label.setTextColor(Color.parseColor("#999999"));
            }
            // The label shows the part's transition name, and is cleared when it has none.
            if (part != null && part.transitions != null)
                holder.label.setText(part.transitions.getName());
            else
                holder.label.setText("");
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the part stored on this separator, which is the clip
                    // before the gap. The full redraw then moves the check icon to this row.
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onPartSelected(items.get(position).part);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CoverViewHolder extends RecyclerView.ViewHolder{
        ImageView cover;

        public CoverViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.sdv_cover);
        }
    }

    class TransitionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public TransitionViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv);
            label = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    public interface TransitionSelectListener {
        void onPartSelected(VideoPartDraftModel part);
    }

    public void setListener(TransitionSelectListener listener) {
        this.listener = listener;
    }
}
