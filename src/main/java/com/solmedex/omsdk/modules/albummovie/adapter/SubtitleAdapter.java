/*
 * Edits the subtitle texts of an album theme: one row per font entry, with a numbered label, an
 * input field, a clear button and a remaining-characters counter. Each holder gets a
 * SubtitleTextWatcher when it is created, and bindHolder points the holder at the font for its
 * row. Every text change writes the trimmed text back into that font and reruns checkAllFilled,
 * which enables the activity's done button only when no subtitle is empty.
 */
package com.solmedex.omsdk.modules.albummovie.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumThemeEditActivity;
import com.jallefen.album.AlbumTheme;

import java.util.ArrayList;
import java.util.List;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {
    private List<AlbumTheme.FontModel> fonts = new ArrayList<>();
    private Activity activity;

    /**
     * Only the list is new; the font objects are shared, so edits made through the watcher change
     * the caller's fonts too.
     */
    public SubtitleAdapter(Activity context, List fonts) {
        this.fonts.addAll(fonts);
        activity = context;
    }

    public List<AlbumTheme.FontModel> getFonts() {
        return fonts;
    }

    public SubtitleViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_album_theme_edit, parent, false);
        SubtitleViewHolder holder = new SubtitleViewHolder(view);
        return holder;
    }

    public void bindHolder(final SubtitleViewHolder holder, final int position) {
        AlbumTheme.FontModel font = fonts.get(position);
        // Must come before setText: setText fires the watcher, which writes into holder.font, so
        // in the reverse order this row's text would go into the font of the row the holder showed
        // before.
        holder.font = font;
        holder.titleView.setText("字幕" + (position + 1) + ":");
        holder.inputView.setText(font.text);
        holder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.inputView.setText("");
            }
        });
    }

    /**
     * Enables the done button only when every subtitle is filled. activity must be an AlbumThemeEditActivity or the cast
     * throws.
     */
    public void checkAllFilled() {
        // Stops at the first empty text, so i reaches size only when all are filled; an empty list
        // counts as filled.
        final int size = fonts.size();
        int i = 0;
        for (; i < size && !StringUtils.isEmpty(fonts.get(i).text); i++) {
        }
        ((AlbumThemeEditActivity) activity).setupDoneButton(i == size);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(SubtitleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    class SubtitleViewHolder extends RecyclerView.ViewHolder {
        AlbumTheme.FontModel font;
        TextView titleView;
        EditText inputView;
        ImageView clearView;
        TextView remindView;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_subtitle_des);
            inputView = (EditText) itemView.findViewById(R.id.et_subtitle);
            clearView = (ImageView) itemView.findViewById(R.id.iv_clear);
            remindView = (TextView) itemView.findViewById(R.id.tv_remind);
            // One watcher per holder for the holder's whole life, reading the holder's current
            // font rather than a fixed position.
            inputView.addTextChangedListener(new SubtitleTextWatcher(this));
        }
    }

    public class SubtitleTextWatcher implements TextWatcher {
        SubtitleViewHolder holder;

        public SubtitleTextWatcher(SubtitleViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = holder.inputView.getText().toString().trim();
            // Remaining count is 20 minus the trimmed length: 15 characters show 5, and exactly 20
            // shows 0 in the highlight colour.
            int lave = 20 - str.length();
            if (lave == 0) {
                holder.remindView.setTextColor(Color.parseColor("#ab191b"));
            } else {
                holder.remindView.setTextColor(Color.parseColor("#999999"));
            }
            holder.remindView.setText(lave + "");
            // The trimmed text is stored, so leading and trailing spaces are never saved.
            holder.font.text = str;
            checkAllFilled();
        }
    }

}
