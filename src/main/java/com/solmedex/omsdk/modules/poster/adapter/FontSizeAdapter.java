/*
 * Lists fixed font sizes as text chips in a RecyclerView with one selected index, drawn with a
 * different background drawable and text color from the rest. A tap moves the selection, reports
 * the size string to the listener and redraws every chip. selectSize moves the selection from
 * outside by numeric match without calling the listener. The constructor's context supplies the
 * drawables.
 */
package com.solmedex.omsdk.modules.poster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmedex.omsdk.R;

public class FontSizeAdapter extends RecyclerView.Adapter {

    public static final String[] SIZES = {
            "12", "14", "18", "24", "30", "36", "48", "60", "72", "80", "92"};

    /**
     * Index 6 of SIZES, so "48" is marked until a caller or a tap changes it.
     */
    private int selectedIndex = 6;

    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSizeHolder((SizeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSizeHolder(parent, viewType);
    }

    public FontSizeAdapter(Context context) {
        this.context = context;
    }

    public void selectSize(String size) {
        for (int i = 0; i < SIZES.length; i++) {
            // Compares as numbers, so "18.0" matches "18" at index 2. A size not in the list
            // changes nothing, and a non-numeric or null string throws from Double.parseDouble.
            if (Double.parseDouble(size) == Double.parseDouble(SIZES[i])) {
                selectedIndex = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    private OnSizeSelectedListener listener;

    public void setOnSizeSelectedListener(OnSizeSelectedListener listener) {
        this.listener = listener;
    }

    public SizeViewHolder createSizeHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_font_size, null);
        return new SizeViewHolder(v);
    }

    public void bindSizeHolder(SizeViewHolder holder, final int position) {
        final String text = SIZES[position];
        holder.text.setText(text);
        Drawable coverDrawable;

        // Both branches set the drawable and the text color, so a recycled holder never keeps the
        // look of the chip it showed before.
        if (selectedIndex == position) {
            coverDrawable = context.getResources().getDrawable(R.drawable.round_poster_font_size_p);
            holder.text.setTextColor(Color.parseColor("#ffffff"));
        } else {
            coverDrawable = context.getResources().getDrawable(R.drawable.round_poster_font_size);
            holder.text.setTextColor(Color.parseColor("#666666"));
        }
        holder.cover.setBackground(coverDrawable);

        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the index moves before the listener runs; the full refresh then redraws
                // both the old and the new selected chip.
                selectedIndex = position;
                if (listener != null) {
                    listener.onSizeSelected(text);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return SIZES.length;
    }

    public interface OnSizeSelectedListener {
        void onSizeSelected(String size);
    }

    class SizeViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        View body;
        TextView  cover;

        public SizeViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv);
            cover = itemView.findViewById(R.id.cover);
            body = itemView.findViewById(R.id.body);
        }
    }
}
