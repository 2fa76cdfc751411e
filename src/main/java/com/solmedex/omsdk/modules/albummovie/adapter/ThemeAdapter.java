/*
 * Shows album themes as a selectable strip of covers with names, and the item at selectedPos shows
 * the edit overlay. Tapping an unselected cover selects it and reports onSelected. Tapping the
 * selected cover, if it is not at position 0, reports onEdit instead when its theme has fonts.
 * hasFonts parses a theme's JSON on demand when no parsed AlbumTheme is attached, and
 * getSelectedItem and getSelectedDraft read the current selection.
 */
package com.solmedex.omsdk.modules.albummovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.album.AlbumThemeDraftModel;
import com.jallefen.album.AlbumTheme;
import com.jallefen.album.AlbumTheme.AlbumThemeListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {
    /**
     * The initial empty list is replaced by the constructor argument, which is kept by reference.
     */
    private List<AlbumThemeListItem> items = new ArrayList<>();
    /**
     * Starts at 0, so the first theme counts as selected until a tap or selectByUrl changes it.
     */
    private int selectedPos = 0;
    private ThemeListener listener;
    private Context context;

    public ThemeAdapter(Context context, List<AlbumThemeListItem> items) {
        this.items = items;
        this.context = context;
    }

    public void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by URL, ignoring case, and selects the first match; if nothing matches, the
     * selection and the view stay as they were.
     */
    public void selectByUrl(AlbumThemeListItem theme) {
        for (int i = 0; i < items.size(); i++) {
            AlbumThemeListItem item = items.get(i);
            if (theme.getUrl().equalsIgnoreCase(item.getUrl())) {
                selectedPos = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    public boolean hasFonts(int position) {
        // Position 0 reports no fonts without its theme being examined.
        if (position == 0) return false;
        AlbumThemeListItem theme = items.get(position);
        AlbumTheme albumTheme = theme.getAlbumTheme();
        if (albumTheme == null) {
            albumTheme = AlbumTheme.parseAlbumJson(theme, context);
        }
        return albumTheme.fonts != null && albumTheme.fonts.size() > 0;
    }

    public AlbumThemeListItem getSelectedItem() {
        return items.get(selectedPos);
    }

    public AlbumThemeListItem getItem(int position) {
        return items.get(position);
    }

    public AlbumThemeDraftModel getSelectedDraft() {
        return AlbumThemeDraftModel.toAlbumThemeDraftModel(items.get(selectedPos));
    }

    public ThemeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_album_theme, parent, false);
        ThemeViewHolder holder = new ThemeViewHolder(view);
        return holder;
    }

    public void bindHolder(ThemeViewHolder holder, final int position) {
        if (selectedPos == position) {
            holder.editButton.setVisibility(View.GONE);
            holder.flyEditView.setVisibility(View.VISIBLE);
        } else {
            holder.flyEditView.setVisibility(View.GONE);
        }
        AlbumThemeListItem item = items.get(position);
        if (item.isAsset()) {
            ImageLoader.loadImage(context,"file:///android_asset" + File.separator + item.getIconUrl(), holder.coverView);
        } else {
            ImageLoader.loadImage(context,File.separator + item.getIconUrl(), holder.coverView);
        }
        holder.nameView.setText(item.getName());
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: with theme 2 selected, tapping 2 again calls onEdit(2) if it has fonts
                // and keeps the selection. Tapping 2 when it has no fonts, or tapping 0 while it
                // is selected, falls through and reports onSelected again.
                if (position == selectedPos && position != 0) {
                    if (hasFonts(position)) {// theme内嵌文字 进入字幕界面
                        if (listener != null) {
                            listener.onEdit(position);
                        }
                        // Returning skips the reselection and the redraw below.
                        return;
                    }
                }
                selectedPos = position;
                if (listener != null) {
                    listener.onSelected(position);
                }
                // Redraws every row, because the previously selected row must drop its overlay.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;
        ImageView editButton;
        View flyEditView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            flyEditView = itemView.findViewById(R.id.fly_edite_view);
            coverView = (ImageView) itemView.findViewById(R.id.imgv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            editButton = (ImageView) itemView.findViewById(R.id.iv_edit);
        }
    }

    /**
     * onSelected fires on a selection or reselection; onEdit fires on a second tap of a selected
     * theme that has fonts.
     */
    public interface ThemeListener {
        void onSelected(int position);

        void onEdit(int position);
    }
}
