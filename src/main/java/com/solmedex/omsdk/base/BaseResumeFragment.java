/*
 * Tracks whether the fragment is really visible and fires onVisible or onHidden from three
 * sources: pager visibility hints, resume and pause, and hide or show transactions. The visible
 * flag is shared by all three. The viewCreated flag keeps hints that arrive before the view exists
 * from firing anything.
 */
package com.solmedex.omsdk.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseResumeFragment extends BaseFragment {

    /**
     * getClass() is evaluated on the runtime object, so the tag is the subclass's name.
     */
    protected final String tag = getClass().getSimpleName();
    protected boolean visible = false;
    protected boolean viewCreated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This repeats the parent's inflation instead of calling it, so it can mark viewCreated
        // after the view exists.
        rootView = inflater.inflate(getLayoutId(), container, false);

        hostActivity = getHostActivity();
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println(tag + "--onDestroyView");
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints delivered before the view exists are dropped. Afterwards, only a change fires: a
        // true hint sets visible and calls onVisible once, and a repeated true does nothing.
        if (!viewCreated) return;
        if (getUserVisibleHint()) {
            if (!visible) {
                visible = true;
                onVisible();
            }
        } else {
            if (visible) {
                visible = false;
                onHidden();
            }
        }
    }

    protected void onVisible() {
        System.out.println(tag + "--Base onVisible");
    }

    protected void onHidden() {
        System.out.println(tag + "--Base onHidden");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when the fragment is hidden by a transaction, so a hidden tab does not report
        // itself visible on resume.
        if (isAdded() && !isHidden()) {
            onVisible();
            visible = true;
        }

    }

    @Override
    public void onPause() {
        System.out.println(tag + "--Base onPause");
        // Uses either the framework's visibility or the flag, so onHidden also fires when only one
        // of them says visible.
        if (isVisible() || visible) {
            onHidden();
            visible = false;
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println(tag + "--Base onHiddenChanged:" + hidden);
        if (!hidden) {
            onVisible();
            visible = true;
        } else {
            onHidden();
            visible = false;
        }
    }
}
