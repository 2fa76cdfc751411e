package com.solmedex.omsdk.modules.music;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the activity's views; bind and createUnbinder both return a new
 * MusicPortraitActivity_ViewBinding for the target.
 */
public final class MusicPortraitActivity_ViewBinder implements ViewBinder<MusicPortraitActivity> {
    @Override
    public Unbinder bind(Finder finder, MusicPortraitActivity target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, MusicPortraitActivity target, Object source) {
        return new MusicPortraitActivity_ViewBinding<>(target, finder, source);
    }
}
