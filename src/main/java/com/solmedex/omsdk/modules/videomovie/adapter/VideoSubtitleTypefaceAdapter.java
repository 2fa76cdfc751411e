/*
 * Lists the subtitle typefaces a user can choose from, and reports a tapped item to a
 * TypefaceSelectListener. Each row draws its name in the typeface itself when the path can be
 * loaded through FontManager. The highlighted row is selectedPosition, which callers can set in
 * three ways: directly, by matching a typeface, or from the state of a search box. Every change to
 * the selection redraws the whole list.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.yytext.model.ETypeface;
import com.solmedex.yytext.util.FontManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSubtitleTypefaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoSubtitleDraftModel> items = new ArrayList<>();
    private int selectedPosition = -1;
    private Context context;
    TypefaceSelectListener listener;

    public VideoSubtitleTypefaceAdapter(Context context) {
        this.context = context;
    }

    /**
     * The items are copied into the adapter's own list, so the caller's list stays independent of
     * it.
     */
    public void setItems(List<VideoSubtitleDraftModel> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Empty or null search text selects row 0; any other text selects row 1.
     */
    public void updateSearchState(String text) {
        if (TextUtils.isEmpty(text)) {
            this.selectedPosition = 0;
        } else {
            this.selectedPosition = 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_video_subtitle_font_typeface, parent, false);
        TypefaceViewHolder holder = new TypefaceViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final VideoSubtitleDraftModel model = items.get(position);
        TypefaceViewHolder holder = (TypefaceViewHolder) holder1;

        String typefacelPath = model.subtitleTypeface.getPath();
        // Only non-empty paths that do not start with the separator go through FontManager. Other
        // paths show the name in the default typeface.
        if (!TextUtils.isEmpty(typefacelPath) && !typefacelPath.startsWith(File.separator)) {
            Typeface tf = FontManager.getInstance().getFont(typefacelPath);
            holder.nameText.setTypeface(tf);
        } else {
            holder.nameText.setTypeface(Typeface.DEFAULT);
        }

        // The selected row shows its border and a fainter preview background, alpha 0.1 against
        // 0.3 for the other rows.
        if (position == selectedPosition) {
            holder.preview.setAlpha(0.1f);
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.preview.setAlpha(0.3f);
            holder.border.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index at bind time. The full redraw moves the border and rebinds
                // every row, which refreshes each captured position.
                selectedPosition = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onTypefaceSelected(position, items.get(position));
                }
            }
        });
    }


    /**
     * Matches the typeface by reference. Without a match the old selection is kept, and the list
     * is still redrawn.
     */
    public void selectTypeface(ETypeface typeface) {
        for (int i = 0; i < items.size(); i++) {
            VideoSubtitleDraftModel item = items.get(i);

            if (typeface == item.subtitleTypeface) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The value is stored without a range check; -1 or any index past the end leaves no row
     * highlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TypefaceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        View container;
        View border;
        ImageView preview;

        public TypefaceViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.border_body);

            preview = (ImageView) itemView.findViewById(R.id.iv_bg);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            container = itemView.findViewById(R.id.fl);

            // Each holder gets one white background drawable when it is created; binding only sets
            // its alpha.
            preview.setImageDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        }

    }

    public interface TypefaceSelectListener {
        void onTypefaceSelected(int position, VideoSubtitleDraftModel typeface);
    }

    public void setListener(TypefaceSelectListener listener) {
        this.listener = listener;
    }
}
