/*
 * Draws a RecyclerView row of video filters and tracks which one is selected. The selection is
 * held as a single EYyFilter value, and each entry is highlighted when its mEYyFilter equals that
 * value. A tap stores the tapped entry's filter, redraws every row and passes the model to the
 * VideoFilterDataSource. setSelectedFilter lets outside code move the highlight without reporting
 * to the listener.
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
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoFilterDraftModel;
import com.solmedex.omsdk.modules.videomovie.filter.VideoFilterDataSource;
import com.jallefen.filter.EYyFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<VideoFilterDraftModel> filters = new ArrayList<>();

    private VideoFilterDataSource listener;
    /**
     * Starts as eNull, so no row is highlighted unless an entry's mEYyFilter is also eNull.
     */
    private EYyFilter selectedFilter = EYyFilter.eNull;

    public FilterAdapter(Context context, VideoFilterDataSource listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Changes only the highlight. Unlike a tap, it does not call listener.setFilter.
     */
    public void setSelectedFilter(EYyFilter filter) {
        selectedFilter = filter;
        this.notifyDataSetChanged();
    }

    public void setFilters(List<VideoFilterDraftModel> filters) {
        // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never see
        // null.
        this.filters = filters == null ? new ArrayList<VideoFilterDraftModel>() : filters;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_filter, parent, false);
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VideoFilterDraftModel filter = filters.get(position);
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;

        // Both branches set text colour, mask and border, because holders are recycled and would
        // otherwise keep the look of a previously bound entry.
        if (filter.mEYyFilter == selectedFilter) {
            filterViewHolder.nameText.setTextColor(Color.parseColor("#55be50"));
            filterViewHolder.coverMask.setVisibility(View.VISIBLE);
            filterViewHolder.borderBody.setBackgroundResource(R.drawable.om_border_corner_green);
        } else {
            filterViewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
            filterViewHolder.coverMask.setVisibility(View.INVISIBLE);
            filterViewHolder.borderBody.setBackground(null);
        }

        ImageLoader.loadImage(context, filter.filterDrawableInt, filterViewHolder.cover, 4);
        filterViewHolder.nameText.setText(filter.filter_type);

        filterViewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the full refresh so the redraw moves the
                // highlight to this entry. The listener is called after that.
                selectedFilter = filter.mEYyFilter;
                FilterAdapter.this.notifyDataSetChanged();
                listener.setFilter(filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder{
        ImageView cover;
        View coverMask;
        View borderBody;
        TextView nameText;

        public FilterViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.imgv_cover);
            borderBody = itemView.findViewById(R.id.border_body);
            coverMask = itemView.findViewById(R.id.cover);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }
}
