/*
 * Lets the user reorder grid cells by dragging. A long press records the pressed position and
 * calls beginDrag on the adapter. From then on onTouchEvent takes every touch, calling moveItem
 * each time the finger enters another cell and endDrag on release or cancel. dragPosition is the
 * shared state: it follows the dragged item's current slot and is INVALID_POSITION while no drag
 * runs.
 */
package com.solmedex.omsdk.views.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Grid of a movie's clips: a long press lifts a clip, moving over another slot moves it there and
 * the release drops it. Unlike DragGridView every position can be moved. The adapter must be a
 * DragGridBaseAdapter.
 */
public class VideoOrderDragGridView extends GridView {
    private int dragPosition = AdapterView.INVALID_POSITION;

    public VideoOrderDragGridView(Context context) {
        this(context, null);
    }

    public VideoOrderDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                adapter().beginDrag(position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    private DragGridBaseAdapter adapter() {
        return (DragGridBaseAdapter) getAdapter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Moving over a gap or the item's own slot does nothing. Otherwise the item moves
                // and dragPosition follows it, so the next move starts from the item's new slot.
                if (target != AdapterView.INVALID_POSITION && target != dragPosition) {
                    adapter().moveItem(dragPosition, target);
                    dragPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                adapter().endDrag(dragPosition);
                dragPosition = AdapterView.INVALID_POSITION;
                break;
        }
        // While a drag runs, the grid's own touch handling, such as scrolling, is skipped.
        return true;
    }
}
