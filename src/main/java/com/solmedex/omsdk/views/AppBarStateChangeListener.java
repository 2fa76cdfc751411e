/*
 * Reduces the stream of AppBarLayout offsets to three states and calls onStateChanged only when
 * the state differs from the previous one, so subclasses see transitions rather than every scroll
 * step.
 */
package com.solmedex.omsdk.views;

import android.support.design.widget.AppBarLayout;

/**
 * 关于AppBarLayout收缩/打开的监听者
 *
 */

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,//完全展开
        COLLAPSED,//完全折叠
        IDLE//中间状态
    }

    private AppBarStateChangeListener.State currentState = State.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is 0 when fully expanded and grows negative as the bar collapses; with a
        // total range of 300, -150 gives IDLE and -300 gives COLLAPSED.
        if (i == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, i);
            }
            currentState = State.EXPANDED;
        } else if(Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, i);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE, i);
            }
            currentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int i);
}
