/*
 * Pads each grid cell so that the gap between neighbouring columns is split between them and every
 * column stays the same width.
 */
package com.solmedex.omsdk.modules.sourcematerial;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private boolean includeEdge;
    private int spacing;
    private int spanCount;

    public SpacingItemDecoration(int spanCount, int spacing, boolean inculdeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = inculdeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int pos = parent.getChildAdapterPosition(view);

        // The column comes from the adapter position, so items are expected to fill rows in order
        // with span size 1.
        int column = pos % spanCount;

        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: columns get left and right of 30 and 10, 20
            // and 20, 10 and 30, so outer edges and inner gaps are all 30; without edges they get
            // 0 and 20, 10 and 10, 20 and 0.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right=(column+1)*spacing/spanCount;

            if (pos < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            if (pos >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
