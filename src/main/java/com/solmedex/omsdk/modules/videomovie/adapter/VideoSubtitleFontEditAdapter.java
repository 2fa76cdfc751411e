/*
 * Lists subtitle style presets. Each row renders a live text-effect preview of the sample word
 * "OneMovi" together with the style's name, and a tap reports the chosen model to a
 * SubtitleStyleListener. The selection lives in selectedPosition; it changes either when a row is
 * tapped or when selectStyle finds a matching style, and each change redraws the whole list. Every
 * bound holder is recorded by model id, so release2 can release the preview views when the list is
 * finished with.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.yytext.model.EVideoSubtitleStyle;
import com.solmedex.yytext.texteffect.TextEffectView;
import com.jallefen.combine.VideoCombineUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSubtitleFontEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoSubtitleDraftModel> items = new ArrayList<>();
    private int selectedPosition = -1;
    private Context context;
    SubtitleStyleListener listener;
    /**
     * Maps each model id to the holder that last bound it. Holders are reused, so one holder can
     * appear under several ids.
     */
    public Map<String,SubtitleStyleViewHolder> holders = new HashMap<>();

    public VideoSubtitleFontEditAdapter(Context context) {
        this.context = context;
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not affect it.
     */
    public void setItems(List<VideoSubtitleDraftModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.om_item_video_subtitle_font_style_latest, parent, false);
        SubtitleStyleViewHolder holder = new SubtitleStyleViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final VideoSubtitleDraftModel model = items.get(position);
        final SubtitleStyleViewHolder holder = (SubtitleStyleViewHolder) holder1;

        // Binding a recycled holder to another model adds a new entry and leaves the old id's
        // entry pointing at the same holder.
        holders.put(model.id,holder);

        holder.bindStyle(model.subtitleStyle);

        // The selected row shows its border and a fainter background, alpha 0.1 against 0.3 for
        // the other rows.
        if (position == selectedPosition) {
            holder.background.setAlpha(0.1f);
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.background.setAlpha(0.3f);
            holder.border.setVisibility(View.INVISIBLE);
        }
        holder.nameText.setText(model.subtitleStyle.getName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting selectedPosition and redrawing the whole list clears the old border and
                // draws the new one in a single pass.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onStyleSelected(position, items.get(position));
                }
            }
        });
    }

    /**
     * Finds the style by reference. If no item matches, the previous selection stays, but the list
     * is still redrawn.
     */
    public void selectStyle(EVideoSubtitleStyle style) {
        for (int i = 0; i < items.size(); i++) {
            VideoSubtitleDraftModel item = items.get(i);

            if (style == item.subtitleStyle) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(SubtitleStyleListener listener) {
        this.listener = listener;
    }

    static class SubtitleStyleViewHolder extends RecyclerView.ViewHolder {
        ImageView background;
        TextView nameText;
        View container;
        View border;
        TextEffectView preview;

        public SubtitleStyleViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.border_body);
            background = (ImageView) itemView.findViewById(R.id.iv_bg);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            preview = (TextEffectView) itemView.findViewById(R.id.tv_title);
            container = itemView.findViewById(R.id.fl);

            // Each holder gets one white background drawable when it is created; binding only
            // changes its alpha.
            background.setImageDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }

        public void bindStyle(EVideoSubtitleStyle style) {
            // The preview always shows the same sample text, with the effect type that
            // VideoCombineUtils maps from the style.
            preview.setText("OneMovi", VideoCombineUtils.getTextEffectType(style));
        }
    }

    public interface SubtitleStyleListener {
        void onStyleSelected(int position, VideoSubtitleDraftModel item);
    }

    /**
     * Releases every recorded preview, detaches the row click handlers, then empties the holders
     * map and sets it to null. After this call holders is null, and onBindViewHolder writes to it.
     */
    public void release2() {
        Log.e("valueanimator","release()---");
        int i = 1;
        for (String key : holders.keySet()) {
            Log.e("valueanimator","valueanimator release    VideoSubtitleFontEditAdapter ====i:"+i);
            SubtitleStyleViewHolder holder = holders.get(key);

            // a recycled holder can be stored under several ids
            if (holder.preview != null) {
                holder.preview.release();
                // Setting preview to null after releasing it makes a second visit to the same
                // holder skip the release.
                holder.preview = null;
            }
            holder.container.setOnClickListener(null);

            i++;
        }

        holders.clear();
        holders = null;
    }

}
