/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout, not served by Maven Central): a layout around one
 * content view; pulling down further than the header height while the content is at its top shows the header and calls
 * the listener's onRefresh, and finishRefreshing hides the header again. Over-scroll bouncing and load-more are not drawn.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private View headerView;
    private RefreshListenerAdapter listener;
    private float headerHeight = 80, maxHeadHeight = 120, downY;
    private boolean floatRefresh, enableRefresh = true, refreshing;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(headerHeight)));
    }

    public void setHeaderHeight(float headerHeightDp) {
        headerHeight = headerHeightDp;
    }

    public void setMaxHeadHeight(float maxHeadHeightDp) {
        maxHeadHeight = maxHeadHeightDp;
    }

    /** With float refresh the header lies over the content; otherwise the content moves down below it. */
    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    /**
     * The argument is dropped and nothing stores it, so no over-scroll bounce happens whatever is
     * passed; in the library this switch turns that bounce on or off.
     */
    public void setEnableOverScroll(boolean enableOverScroll) {
    }

    /**
     * The argument is dropped: this stub has no footer and its RefreshListenerAdapter has no
     * onLoadMore, whereas the library's switch enables pulling up to load more and reports it
     * through that callback.
     */
    public void setEnableLoadmore(boolean enableLoadmore) {
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void finishRefreshing() {
        refreshing = false;
        showHeader(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private void showHeader(int height) {
        if (headerView != null) {
            headerView.setVisibility(height > 0 ? VISIBLE : GONE);
            headerView.getLayoutParams().height = Math.max(height, 1);
            headerView.requestLayout();
        }
        View content = content();
        if (content != null) {
            content.setTranslationY(floatRefresh ? 0 : height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        View content = content();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && enableRefresh && !refreshing
                && ev.getY() - downY > 0 && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pulled = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                showHeader((int) Math.min(Math.max(pulled, 0), dp(maxHeadHeight)));
                return true;
            case MotionEvent.ACTION_UP:
                if (enableRefresh && !refreshing && pulled >= dp(headerHeight)) {
                    refreshing = true;
                    showHeader(dp(headerHeight));
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (!refreshing) {
                    showHeader(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    showHeader(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
