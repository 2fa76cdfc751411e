package com.solmedex.omsdk.modules.audioreading.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Butter Knife binder. Both methods hand back an AudioReadingTryActivity_ViewBinding for the given
 * target and source.
 */
public final class AudioReadingTryActivity_ViewBinder implements ViewBinder<AudioReadingTryActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioReadingTryActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, AudioReadingTryActivity target, Object source) {
    return new AudioReadingTryActivity_ViewBinding<>(target, finder, source);
  }
}
