/*
 * Turns raw RecyclerView touches into item-level callbacks for subclasses. Every event passes
 * through a gesture detector built from the attached RecyclerView's context. A single tap on a
 * child calls onDeleteClick when it lands in the square of deleteAreaWidth pixels at the child's
 * top-right corner and onItemClick otherwise, and a long press calls onItemLongPress. Events are
 * only observed and never intercepted, so the RecyclerView keeps handling scrolling itself.
 */
package com.solmedex.omsdk.views;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solmedex.omsdk.utils.LogUtil;

public abstract class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerItemTouchListener(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
        // With a null view, gestureDetector stays null; attachRecyclerView must supply a view
        // before touches arrive, because both touch handlers call the detector directly.
        if (recyclerView == null) return;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new SwipeGestureListener());
    }

    public void attachRecyclerView(RecyclerView recyclerView){
        // Takes effect only when no view is attached yet; an existing attachment is never
        // replaced.
        if (this.recyclerView != null) return;

        this.recyclerView = recyclerView;
        if (recyclerView == null) return;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new SwipeGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the event with the RecyclerView and its children; the detector
        // only watches it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }


    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * Raw pixels, compared directly with touch coordinates and not scaled for screen density.
         */
        private int deleteAreaWidth = 80;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                int right = child.getRight();
                float ex = e.getX();
                float ey = e.getY();
                LogUtil.d("onSingleTapUp right:"+right+" delpadding:"+deleteAreaWidth+" ex:"+ex+" ey:"+ey);
                // Delete zone: x within deleteAreaWidth px of the child's right edge, y within
                // deleteAreaWidth px below the child's top. With right = 500, top = 0: ex 420..500,
                // ey 0..80.
                if ((right - deleteAreaWidth <= ex && ex <= right) && (child.getTop()<=ey && ey<=child.getTop()+deleteAreaWidth)){
                    //delete
                    onDeleteClick(vh);
                }else {
                    onItemClick(vh);
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long press uses the same child lookup as a tap, but it has no delete zone.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null){
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemLongPress(vh);
            }
        }
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongPress(RecyclerView.ViewHolder vh);

    public abstract void onDeleteClick(RecyclerView.ViewHolder vh);
}
