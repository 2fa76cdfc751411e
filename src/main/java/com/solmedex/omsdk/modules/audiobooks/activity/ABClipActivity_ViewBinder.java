/*
 * Adapts ABClipActivity to ButterKnife's ViewBinder interface: bind delegates to createUnbinder,
 * which constructs an ABClipActivity_ViewBinding for the given target, finder and source and
 * returns it as the Unbinder.
 */
package com.solmedex.omsdk.modules.audiobooks.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the annotated views of ABClipActivity by creating an ABClipActivity_ViewBinding.
 */
public final class ABClipActivity_ViewBinder implements ViewBinder<ABClipActivity> {
    @Override
    public Unbinder bind(Finder finder, ABClipActivity target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, ABClipActivity target, Object source) {
        return new ABClipActivity_ViewBinding<>(target, finder, source);
    }
}
