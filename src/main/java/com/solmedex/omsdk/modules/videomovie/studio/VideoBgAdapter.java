/*
 * Shows a list of background choices in a RecyclerView and highlights the one the user picks.
 * Entry 0 is special: it shows either a user-supplied cover or an "add" view, and it never gets
 * the highlight. Every other entry shows a thumbnail loaded from the app's assets. Selection lives
 * in two places. selectedPosition decides which row is highlighted when rows are bound, and
 * selectedHolder is the holder whose highlight a later tap clears. After a tap is handled, the
 * registered OnItemClickListener gets the row position.
 */
package com.solmedex.omsdk.modules.videomovie.studio;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.models.draft.VideoGSBgDraftModel;

import java.io.File;
import java.util.List;

public class VideoBgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as null, so setItems must be called before the RecyclerView asks for getItemCount.
     */
    private List<VideoGSBgDraftModel> items;
    private OnItemClickListener itemClickListener;
    private Context context;
    private int itemType;
    /**
     * Position 0 stands for "nothing highlighted", because row 0 is never drawn as selected.
     */
    private int selectedPosition = 0;
    /**
     * Holder currently painted with the green name and border; it is overwritten on each tap and
     * whenever the selected row is bound.
     */
    private BgViewHolder selectedHolder;

    public VideoBgAdapter(Context context) {
        this.context = context;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItems(final List<VideoGSBgDraftModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Changes no views and does not notify, so the caller must refresh the list for the new
     * position to be drawn.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.om_item_vs_bg, viewGroup, false);
        return new BgViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VideoGSBgDraftModel item = items.get(position);
        final BgViewHolder viewHolder = (BgViewHolder) holder;
        // Returns true for every event, so this listener handles both the press feedback and the
        // selection, and no click listener runs.
        viewHolder.root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The border doubles as press feedback while the finger is down.
                        viewHolder.border.setVisibility(View.VISIBLE);
                        break;
                    // First hides the press border, then clears the old highlight, then
                    // re-highlights only when this row is not entry 0. Tapping row 0 therefore
                    // leaves nothing highlighted, yet it still becomes selectedHolder and is still
                    // reported to the listener.
                    case MotionEvent.ACTION_UP:
                        viewHolder.border.setVisibility(View.GONE);
                        selectedPosition = position;
                        if (selectedHolder != null) {
                            selectedHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
                            selectedHolder.border.setVisibility(View.GONE);
                        }
                        if (position != 0) {
                            viewHolder.border.setVisibility(View.VISIBLE);
                            viewHolder.nameText.setTextColor(Color.parseColor("#55be50"));
                        }
                        selectedHolder = viewHolder;
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        viewHolder.border.setVisibility(View.GONE);
                        break;
                }
                return true;
            }
        });

        // In entry 0, isCustomize picks which view is shown: the cover image when true, otherwise
        // the add view. The cover is loaded only when customizeUrl is non-empty.
        if (position == 0) {
            if (item.isCustomize) {
                viewHolder.bodyView.setVisibility(View.VISIBLE);
                viewHolder.addView.setVisibility(View.GONE);
                if (StringUtils.isNotEmpty(item.customizeUrl)) {
                    ImageLoader.loadImage(context, item.customizeUrl, viewHolder.cover, 1);
                }
            } else {
                viewHolder.bodyView.setVisibility(View.GONE);
                viewHolder.addView.setVisibility(View.VISIBLE);
            }
            // A recycled holder may still carry another entry's highlight.
            viewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.border.setVisibility(View.GONE);
            viewHolder.nameText.setText(item.name);
        } else {
            viewHolder.bodyView.setVisibility(View.VISIBLE);
            viewHolder.addView.setVisibility(View.GONE);
            // Rebinding the selected row both repaints its highlight and re-registers its holder,
            // because the holder that was drawn before may have been recycled.
            if (position == selectedPosition && position != 0) {
                viewHolder.border.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(Color.parseColor("#55be50"));
                // The holder now showing the selection is the one a later tap clears.
                selectedHolder = viewHolder;
            } else {
                viewHolder.nameText.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.border.setVisibility(View.GONE);
            }
            String totalUrl = "file:///android_asset" + File.separator + item.thumbnailUrl;
            ImageLoader.loadImage(context, totalUrl, viewHolder.cover, 2);

            viewHolder.nameText.setText(item.name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class BgViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView cover;
        public View border;
        public TextView nameText;
        public View addView;
        public View bodyView;

        public BgViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            cover = itemView.findViewById(R.id.imgv_cover);
            border = itemView.findViewById(R.id.border_body);
            nameText = itemView.findViewById(R.id.tv_name);
            addView = itemView.findViewById(R.id.ll_add);
            bodyView = itemView.findViewById(R.id.fl_body);
        }
    }
}
