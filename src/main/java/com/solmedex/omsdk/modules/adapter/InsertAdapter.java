/*
 * Feeds a RecyclerView a fixed menu of icon-and-title rows built from two parallel resource
 * arrays, iv_insert for icons and tv_insert for titles, matched by index. Taps are passed to an
 * OnItemClickListener2 together with the row's position.
 */
package com.solmedex.omsdk.modules.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.views.halfsize.common.OnItemClickListener2;

public class InsertAdapter extends RecyclerView.Adapter<InsertAdapter.InsertViewHolder> {

    private TypedArray iconArray;
    private String[] labels;
    int[] iconIds;
    private OnItemClickListener2 listener;

    class InsertViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public InsertViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_insert);
            title = (TextView) itemView.findViewById(R.id.tv_insert);
        }
    }

    /**
     * Copies each icon resource id out of the TypedArray into iconIds so the array can be recycled
     * straight away; an entry without a resource becomes 0. Rows are counted from the titles, so
     * the icon array needs at least as many entries as tv_insert.
     */
    public InsertAdapter(Context context) {
        iconArray = context.getResources().obtainTypedArray(R.array.iv_insert);
        labels = context.getResources().getStringArray(R.array.tv_insert);

        final int length = iconArray.length();
        iconIds = new int[length];
        for (int i = 0; i < length; i++) {
            iconIds[i] = iconArray.getResourceId(i, 0);
        }
        iconArray.recycle();

    }

    public void setItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    @Override
    public InsertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_insert, parent, false);
        return new InsertViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final InsertViewHolder holder, int position) {
        holder.title.setText(labels[position]);
        holder.icon.setImageResource(iconIds[position]);
        // The listener is read at bind time, so it has to be set before rows are bound; a row
        // bound while no listener is set gets no click handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped rather than captured at bind
                    // time, and the third argument is always null here.
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, position, null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return iconArray != null ? labels.length : 0;
    }
}
