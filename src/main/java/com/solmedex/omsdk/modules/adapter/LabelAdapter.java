/*
 * Shows labels as tappable rows and has an edit mode for deleting them. A tap passes the label to
 * LabelClickListener. A long press on any row turns editMode on for the whole list, so every row
 * shows its delete icon until exitEditMode turns it off. A delete removes the label from the
 * database first and from the list only after that succeeds.
 */
package com.solmedex.omsdk.modules.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.LabelModel;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    private boolean editMode = false;
    private Context context;
    private List<LabelModel> labels;
    private LabelClickListener listener;

    public LabelAdapter(Context context, List<LabelModel> labelModels) {
        this.context = context;
        this.labels = labelModels;
    }

    public void setListener(LabelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the entry from the caller's own list and then rebinds every remaining row, so each
     * row's handlers capture its new position. For example, after removing position 1 of 3, the
     * old row 2 is rebound as position 1; without the range change it would keep position 2 and
     * act on the wrong label.
     */
    public void removeItem(int position) {
        labels.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, labels.size());
    }

    public void exitEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.om_item_label, parent, false);
        return new LabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LabelViewHolder holder, final int position) {
        holder.title.setText(labels.get(position).getLabelName());
        holder.labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before any tap, and the label is looked up by the
                // position captured when this row was last bound.
                listener.onLabelSelected(labels.get(position));
            }
        });
        if (editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        holder.labelLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flag belongs to the adapter and notifyDataSetChanged rebinds every row, so a
                // long press on one row switches all rows into edit mode.
                editMode = true;
                LabelAdapter.this.notifyDataSetChanged();
                return true;
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                if (LocalDataManager.getInstance().getLabelDao().delete(labels.get(position), null)){
                    // Reached only when the database delete succeeds; after a failed delete the
                    // row stays and no message is shown.
                    removeItem(position);
                    ToastUtils.showShortToast(context,"删除成功");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteIcon;
        public RelativeLayout labelLayout;
        public TextView title;

        public LabelViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_insert);
            labelLayout = (RelativeLayout) itemView.findViewById(R.id.rl_label);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_del);
        }
    }

    public interface LabelClickListener {
        abstract void onLabelSelected(LabelModel labelModel);
    }
}
