/*
 * Shows the filter choices as a RecyclerView list with one highlighted row. selectedPosition,
 * starting at 0, decides which row gets the highlight text color, the visible overlay and the
 * bordered background. Tapping a row's image stores its position, maps the model's filter_id to an
 * EYyFilter by constant name, reports it to the listener and redraws every row.
 * setSelectedPosition moves the highlight from outside without notifying the listener.
 */
package com.solmedex.omsdk.modules.imgprocess;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoFilterDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.jallefen.filter.EYyFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoFilterDraftModel> filters = new ArrayList<>();
    private Context context;
    private int selectedPosition = 0;
    private OnFilterSelectListener listener;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is replaced by an empty one, so getItemCount and onBindViewHolder always have a
     * list to read.
     */
    public void setFilters(List<VideoFilterDraftModel> filters) {
        if (filters == null) {
            filters = new ArrayList<>();
        }
        this.filters = filters;
        notifyDataSetChanged();
    }

    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_filter, parent, false);
        return new FilterViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final VideoFilterDraftModel performer = filters.get(position);
        FilterViewHolder vHolder = (FilterViewHolder) holder;
        // Both branches set all three highlight properties, because a recycled holder keeps
        // whatever the row it last showed had set.
        if (position == selectedPosition) {
            vHolder.nameText.setTextColor(Color.parseColor("#55be50"));
            vHolder.coverView.setVisibility(View.VISIBLE);
            vHolder.borderBody.setBackgroundResource(R.drawable.om_border_corner_green);

        } else {
            vHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
            vHolder.coverView.setVisibility(View.INVISIBLE);
            vHolder.borderBody.setBackground(null);

        }
        ImageLoader.loadImage(context, performer.filterDrawableInt, vHolder.cover);
        vHolder.nameText.setText(performer.filter_type);
        // position is captured at bind time; every selection calls notifyDataSetChanged, which
        // rebinds all rows and refreshes the captured values.
        vHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                LogUtil.d("=== " + filters.get(position).filter_id );
                // valueOf throws IllegalArgumentException when filter_id matches no EYyFilter
                // constant name, and the listener is called without a null check, so
                // setOnFilterSelectListener has to run before rows can be tapped.
                listener.onFilterSelected(EYyFilter.valueOf(filters.get(position).filter_id));
                // A full refresh is used because both the previously selected row and the new one
                // change appearance.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Meant for restoring a selection from outside; it redraws the rows but does not call the
     * listener.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Holds the four views each binding touches: the clickable image, the name, the border
     * container and the selection overlay.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView nameText;
        View borderBody;
        View coverView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.imgv_cover);
            borderBody = itemView.findViewById(R.id.border_body);
            coverView = itemView.findViewById(R.id.cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnFilterSelectListener {
        void onFilterSelected(EYyFilter filter);
    }
}
