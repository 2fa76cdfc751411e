/*
 * Builds a fixed menu of icon-and-label items from array resources and passes taps to a listener.
 * The constructor picks one of two pairs of resource arrays depending on withTransition. It copies
 * the icon resource ids out of the typed array into iconResIds and then recycles that array.
 * labels supplies each row's text and also sets the item count. onCreateViewHolder and
 * onBindViewHolder hand off to the public createInsertViewHolder and bindItem.
 */
package com.solmedex.omsdk.modules.videomovie.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.views.halfsize.common.OnItemClickListener2;

public class InsertAdapter extends RecyclerView.Adapter {
    private DidianDraftModel draft;
    int[] iconResIds;
    private String[] labels;
    private TypedArray iconArray;
    private OnItemClickListener2 itemClickListener;
    private boolean withTransition = true;

    public InsertAdapter(Context context, DidianDraftModel draft, boolean withTransition) {
        this.draft = draft;
        // Each pair is indexed together in bindItem, so the icon array must have at least as many
        // entries as the label array, or iconResIds[position] runs past its end.
        if (withTransition) {
            iconArray = context.getResources().obtainTypedArray(R.array.iv_video_edit);
            labels = context.getResources().getStringArray(R.array.tv_video_edit);
        } else {
            iconArray = context.getResources().obtainTypedArray(R.array.iv_video_edit_no_transition);
            labels = context.getResources().getStringArray(R.array.tv_video_edit_no_transition);
        }
        int length = iconArray.length();

        iconResIds = new int[length];
        for (int i = 0; i < length; i++) {
            // An entry that is not a resource reference is stored as 0.
            iconResIds[i] = iconArray.getResourceId(i, 0);
        }
        // iconArray stays non-null after recycling, so the check in getItemCount passes and only
        // the copied ids and labels are used from here on.
        iconArray.recycle();
        this.withTransition = withTransition;
    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInsertViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((InsertViewHolder) holder, position);
    }

    public InsertViewHolder createInsertViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_insert,
                parent, false);
        return new InsertViewHolder(view);
    }

    public void bindItem(final InsertViewHolder holder, int position) {
        holder.label.setText(labels[position]);
        holder.icon.setImageResource(iconResIds[position]);
        // The listener is read at bind time, so setting it after rows are bound only affects
        // holders bound afterwards.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the holder's layout position at tap time, with null as the item.
                    final int pos = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, pos, null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: five labels give five rows, reading iconResIds[0] to iconResIds[4].
        return iconArray != null ? labels.length : 0;
    }

    class InsertViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public InsertViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_insert);
            label = (TextView) itemView.findViewById(R.id.tv_insert);
        }
    }
}
