/*
 * ButterKnife entry point that binds the views and click handlers of AudioReadingEditActivity;
 * bind passes all three arguments unchanged to createUnbinder.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Delegates to AudioReadingEditActivity_ViewBinding, which is returned as the Unbinder.
 */
public final class AudioReadingEditActivity_ViewBinder implements ViewBinder<AudioReadingEditActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioReadingEditActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  /**
   * Each call builds a new binding for the given target and source.
   */
  public Unbinder createUnbinder(Finder finder, AudioReadingEditActivity target, Object source) {
    return new AudioReadingEditActivity_ViewBinding<>(target, finder, source);
  }
}
