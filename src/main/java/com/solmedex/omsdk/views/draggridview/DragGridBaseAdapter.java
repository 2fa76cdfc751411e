package com.solmedex.omsdk.views.draggridview;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of the drag grids. photos and items are the same list; the cell at hidePosition (also
 * hiddenPosition) is the slot of the item being dragged. A drag runs beginDrag, moveItem for each
 * slot crossed, then endDrag. Subclasses reorder in move or swapView.
 */
public abstract class DragGridBaseAdapter extends BaseAdapter {
    protected Context context;
    protected List photos;
    protected List items;
    protected int hidePosition = AdapterView.INVALID_POSITION;
    protected int hiddenPosition = AdapterView.INVALID_POSITION;

    public DragGridBaseAdapter(Context context, List list) {
        this.context = context;
        this.photos = list;
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void beginDrag(int position) {
        onDragStarted(position);
    }

    public void moveItem(int from, int to) {
        move(from, to);
    }

    public void endDrag(int position) {
        onDragEnded(position);
    }

    public void onDragStarted(int position) {
        hidePosition = hiddenPosition = position;
        notifyDataSetChanged();
    }

    public void onDragEnded(int position) {
        hidePosition = hiddenPosition = AdapterView.INVALID_POSITION;
        notifyDataSetChanged();
    }

    public void move(int from, int to) {
        swapView(from, to);
    }

    /** Moves the item at draggedPos to destPos, keeping the order of the others. */
    public void swapView(int draggedPos, int destPos) {
        items.add(destPos, items.remove(draggedPos));
        hidePosition = hiddenPosition = destPos;
        notifyDataSetChanged();
    }
}
