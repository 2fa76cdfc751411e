/*
 * Measures a RecyclerView grid by its content rather than by its parent, so it can sit inside
 * another scrolling container. onMeasure walks every adapter position and calls measureChild,
 * which inflates and measures the item at position 0 through the recycler. It then adds that size
 * once per row (vertical) or per column (horizontal). The childSize field is shared between the
 * two methods as the output buffer. Vertical scrolling is refused while verticalScrollEnabled
 * stays false.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Private with no setter, so it keeps its false value and canScrollVertically always returns
     * false.
     */
    private boolean verticalScrollEnabled = false;

    /**
     * Output buffer for measureChild: [0] is width plus horizontal margins, [1] is height plus
     * vertical margins. It is kept across calls, so a failed measurement leaves the previous
     * values in place.
     */
    private int[] childSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        //获取模式
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        //获取宽度
        int sizeWidth = View.MeasureSpec.getSize(widthSpec);
        //获取高度
        int sizeHeight = View.MeasureSpec.getSize(heightSpec);
        int threeWidth = 0;
        int threeHeight = 0;

        int count = getItemCount();
        int spanCount = getSpanCount();
        // Vertical example: spanCount 3, 7 items, item 100x50 px. Rows start at i = 0, 3 and 6, so
        // the height is 150 and the width is 100 * 3 = 300.
        for (int i = 0; i < count; i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            //按item的宽高逐行（列）累加，得出RecyclerView的宽高
            if (getOrientation() == RecyclerView.HORIZONTAL) {//水平布局
                // In horizontal mode each group of spanCount items starts a new column, so the
                // width grows by one item width per column while the height stays at one item's
                // height.
                if (i % spanCount == 0) {//第一列
                    threeWidth = threeWidth + childSize[0];
                }
                if (i == 0) {//第一行
                    threeHeight = childSize[1];
                }
            } else {//垂直布局
                if (i % spanCount == 0) {//第一列
                    threeHeight = threeHeight + childSize[1];
                }
                if (i == 0) {//第一行
                    threeWidth = childSize[0] * spanCount;
                }
            }
        }
        //根据模式指定宽高
        setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? sizeWidth : threeWidth,
                heightMode == View.MeasureSpec.EXACTLY ? sizeHeight : threeHeight);
    }
    /**
     * 测量item（总是取第一个item的尺寸）
     */
    private void measureChild(RecyclerView.Recycler recycler, int i, int widthSpec, int heightSpec, int[] measureSize) {
        // The bounds check keeps getViewForPosition from running on an empty adapter. Any
        // exception it throws is printed, and measureSize is left unchanged.
        if (i < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(0);
                if (view != null) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                            view.getLayoutParams();

                    int widthSpec1 = ViewGroup.getChildMeasureSpec(
                            widthSpec,
                            getPaddingLeft() + getPaddingRight(),
                            layoutParams.width);
                    int heightSpec1 = ViewGroup.getChildMeasureSpec(
                            heightSpec,
                            getPaddingTop() + getPaddingBottom(),
                            layoutParams.height);
                    view.measure(widthSpec1, heightSpec1);
                    //这里需要加上 item 的外边距。
                    measureSize[0] = view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
                    measureSize[1] = view.getMeasuredHeight() + layoutParams.bottomMargin + layoutParams.topMargin;
                    // Returns the measured view to the recycler so it can be reused when layout
                    // binds position 0.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public boolean canScrollVertically() {
        //禁止垂直滚动
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
