/*
 * Shows VideoStickerDraftModel entries as grid cells inflated from om_item_vs_bg, and gives the
 * selected cell a visible border and green name text. A tap on an entry whose url is null goes to
 * onNoneClick. Any other tap stores that position as selected and goes to onItemClick. Callers
 * supply the list with setItems and may preselect a cell with setSelectedPosition.
 */
package com.solmedex.omsdk.modules.videomovie.studio;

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
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of studio props. Entry 0, with no url, clears the prop; the others are asset pictures.
 */
public class VideoPropAdapter extends RecyclerView.Adapter<VideoPropAdapter.PropViewHolder> {

    public interface PropItemListener {
        void onItemClick(View root, int position, VideoStickerDraftModel data);

        void onNoneClick();
    }

    private Context context;
    private List<VideoStickerDraftModel> items = new ArrayList<>();
    private PropItemListener listener;
    /**
     * -1 means no cell is selected, so no border shows until a tap or a call to
     * setSelectedPosition.
     */
    private int selectedPosition = -1;

    public VideoPropAdapter(Context context, int propType) {
        this.context = context;
    }

    public void setOnItemClickListener(PropItemListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, then redraws every cell.
     */
    public void setItems(List<VideoStickerDraftModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index and does not redraw, so the border moves only after the cells are
     * bound again, for example through setItems.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public PropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PropViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_vs_bg, parent, false));
    }

    @Override
    public void onBindViewHolder(final PropViewHolder holder, final int position) {
        final VideoStickerDraftModel item = items.get(position);
        // The item layout's add row is never used in this grid, so it is hidden on every bind.
        holder.addView.setVisibility(View.GONE);
        holder.border.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.nameText.setTextColor(Color.parseColor(position == selectedPosition ? "#55be50" : "#ffffff"));
        // An entry with a null url shows the fixed label and no picture; every other entry shows
        // an empty label.
        holder.nameText.setText(item.url == null ? "无" : "");
        if (item.url != null) {
            ImageLoader.loadImage(context, "file:///android_asset" + File.separator + item.url, holder.cover, 2);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, and the selection does not change
                // either.
                if (listener == null) {
                    return;
                }
                if (item.url == null) {
                    listener.onNoneClick();
                } else {
                    // The selection is updated here without redrawing, so the previously selected
                    // cell keeps its border until the cells are bound again.
                    selectedPosition = position;
                    listener.onItemClick(v, position, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PropViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        View border;
        TextView nameText;
        View addView;

        PropViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.imgv_cover);
            border = itemView.findViewById(R.id.border_body);
            nameText = itemView.findViewById(R.id.tv_name);
            addView = itemView.findViewById(R.id.ll_add);
        }
    }
}
