package com.solmedex.omsdk.modules.music;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the fragment's views; bind and createUnbinder both return a new
 * MusicPortraitFragment_ViewBinding for the target.
 */
public final class MusicPortraitFragment_ViewBinder implements ViewBinder<MusicPortraitFragment> {
    @Override
    public Unbinder bind(Finder finder, MusicPortraitFragment target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, MusicPortraitFragment target, Object source) {
        return new MusicPortraitFragment_ViewBinding<>(target, finder, source);
    }
}
