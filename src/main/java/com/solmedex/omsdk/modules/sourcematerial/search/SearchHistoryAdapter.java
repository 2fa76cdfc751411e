/*
 * Shows a list of words, one row each, and reports taps through HistoryListener with the row's
 * word: onHistoryClick for the row and onHistoryDelete for its icon. The adapter only displays and
 * reports; changing the list is left to the owner, who passes the new list to setData.
 */
package com.solmedex.omsdk.modules.sourcematerial.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;

import java.util.List;

/**
 * Rows of past search words: tapping a word searches it again, and its delete icon removes it.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryHolder> {

    private Context context;
    private List<String> words;
    private HistoryListener listener;

    public interface HistoryListener {
        void onHistoryClick(String word);

        void onHistoryDelete(String word);
    }

    public SearchHistoryAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * The list is held by reference, not copied, and notifyDataSetChanged rebinds every row; a
     * null list shows no rows.
     */
    public void setData(List<String> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.om_item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        // The word is captured at bind time, so a click reports the word shown even if positions
        // shifted afterwards.
        final String word = words.get(position);
        holder.wordText.setText(word);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps are ignored rather than failing.
                if (listener != null) {
                    listener.onHistoryClick(word);
                }
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHistoryDelete(word);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return words == null ? 0 : words.size();
    }

    /**
     * Caches the two child views so binding does not search the row each time; a cast fails if
     * tv_history or iv_delete has another type.
     */
    static class HistoryHolder extends RecyclerView.ViewHolder {
        TextView wordText;
        ImageView deleteIcon;

        HistoryHolder(View itemView) {
            super(itemView);
            wordText = (TextView) itemView.findViewById(R.id.tv_history);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }
}
