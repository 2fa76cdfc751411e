/*
 * Holds a RecyclerView item decoration that reserves a fixed pixel margin on each side of every
 * item. RecyclerView asks for these offsets per item during layout and insets each item view by
 * them.
 */
package com.solmedex.omsdk.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UiCommon {
    /**
     * The same margins (px) around every item.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int left, top, right, bottom;

        public SpaceItemDecoration(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every position gets the same four values, so the gap between two neighbouring items
            // in a vertical list is bottom plus top.
            outRect.set(left, top, right, bottom);
        }
    }
}
