/*
 * Lists a fixed set of insert options in a RecyclerView, each a label and an icon taken from two
 * parallel resource arrays. The constructor copies the icon resource ids out of the TypedArray
 * before recycling it. onCreateViewHolder and onBindViewHolder delegate to createHolder and
 * bindHolder. Clicks go to an optional OnItemClickListener2 with the holder's current layout
 * position.
 */
package com.solmedex.omsdk.modules.albummovie.adapter;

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

public class AlbumInsertAdapter extends RecyclerView.Adapter<AlbumInsertAdapter.InsertViewHolder> {
    private OnItemClickListener2 listener;
    private String[] textArray;
    private TypedArray iconArray;

    /**
     * Both arrays are read by the same index, and the item count is the label count, so the icon
     * array needs at least as many entries as the label array.
     */
    public AlbumInsertAdapter(Context context) {
        iconArray = context.getResources().obtainTypedArray(R.array.iv_album_edit);
        textArray = context.getResources().getStringArray(R.array.tv_album_edit);
        iconIds = new int[iconArray.length()];
        for (int i = 0; i < iconIds.length; i++) {
            iconIds[i] = iconArray.getResourceId(i, 0);
        }
        // Recycling releases the TypedArray, which is why the ids are copied into iconIds first;
        // iconArray stays non-null, so getItemCount still returns the label count.
        iconArray.recycle();
    }

    public void setItemClickListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    public InsertViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_insert, parent, false);
        InsertViewHolder holder = new InsertViewHolder(view);
        return holder;
    }

    public void bindHolder(final InsertViewHolder holder, final int position) {
        holder.labelView.setText(textArray[position]);
        holder.iconView.setImageResource(iconIds[position]);
        // The listener must be set before binding; holders bound earlier get no click handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, so the index reflects the latest layout.
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, pos, null);
                }
            });
        }
    }
    /**
     * Drawable resource ids, one per icon entry, filled once in the constructor; an entry with no
     * resource gets 0.
     */
    int[] iconIds;

    @Override
    public int getItemCount() {
        return iconArray != null ? textArray.length : 0;
    }

    @Override
    public void onBindViewHolder(InsertViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public InsertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class InsertViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public ImageView iconView;

        public InsertViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_insert);
            labelView = (TextView) itemView.findViewById(R.id.tv_insert);
        }
    }
}
