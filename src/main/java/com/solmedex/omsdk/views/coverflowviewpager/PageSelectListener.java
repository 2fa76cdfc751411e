/*
 * Callbacks for page selection, movement, drag start and scroll idle in a cover-flow pager.
 */
package com.solmedex.omsdk.views.coverflowviewpager;

public interface PageSelectListener {
    void onPageSelected(int position);

    void onPageScrolled();

    void onScrollDragging(int currentIndex);

    void onScrollIdle(int currentIndex);
}
