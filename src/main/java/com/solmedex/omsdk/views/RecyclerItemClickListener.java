package com.solmedex.omsdk.views;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerItemTouchListener under the names its callers use: a tap on an item's delete corner
 * goes to onItemDelClick.
 */
public abstract class RecyclerItemClickListener extends RecyclerItemTouchListener {

    public RecyclerItemClickListener(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public abstract void onItemDelClick(RecyclerView.ViewHolder vh);

    @Override
    public void onDeleteClick(RecyclerView.ViewHolder vh) {
        onItemDelClick(vh);
    }
}
