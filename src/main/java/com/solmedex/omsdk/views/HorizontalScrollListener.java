/*
 * Callback that receives a MyHorizontalScrollView's new and previous scroll offsets.
 */
package com.solmedex.omsdk.views;

public interface HorizontalScrollListener {
    void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
