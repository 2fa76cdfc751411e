/*
 * Shows a fixed palette of color swatches in a RecyclerView and tracks one selected index. Each
 * row paints its card with one COLORS entry and shows a cover view only on the selected row. A tap
 * reports the hex string to the listener, moves the selection and rebinds every row, while
 * selectColor moves the selection from outside without calling the listener.
 */
package com.solmedex.omsdk.modules.poster.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;

public class FontColorAdapter extends RecyclerView.Adapter {

    /**
     * Strings in Color.parseColor format; the array order is the row order, and selectedIndex
     * stores an index into it.
     */
    public static final String[] COLORS = {
            "#000000", "#cccccc", "#808080", "#404040", "#362f2d", "#ffffff", "#be8145",
            "#800000", "#cc0000", "#ff0000", "#ff5500", "#ff8000", "#ffbf00", "#a8e000", "#6cbf00","#008c00",
            "#80d4ff", "#0095ff", "#0066cc", "#001a66", "#3c0066", "#75008c", "#ff338f", "#ffbfd4"
    };

    /**
     * Starts at 0, so the first swatch is marked before any selectColor call or tap.
     */
    private int selectedIndex = 0;


    private OnColorSelectedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorHolder((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    /**
     * 触发选中颜色
     */
    public void selectColor(String text) {
        // Linear, case-insensitive match, so "#FFFFFF" selects index 5 just like "#ffffff". A
        // string not in the palette leaves the selection and views untouched, and a null argument
        // throws.
        for (int i = 0; i < COLORS.length; i++) {
            if (text.equalsIgnoreCase(COLORS[i])) {
                selectedIndex = i;
                // A whole-list refresh rebinds both the old and the new selected row, so their
                // cover visibility swaps.
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_font_color, null);
        return new ColorViewHolder(v);
    }

    public void bindColorHolder(ColorViewHolder holder, final int position) {
        final String color = COLORS[position];
        holder.cardView.setCardBackgroundColor(Color.parseColor(color));
        if (selectedIndex == position) {
            holder.cover.setVisibility(View.VISIBLE);
        } else {
            holder.cover.setVisibility(View.GONE);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
                // The listener runs before the index moves; the refresh then hides the cover on
                // the old row and shows it on this one.
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        View cover;

        public ColorViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            cover = itemView.findViewById(R.id.cover);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(String color);
    }
}
