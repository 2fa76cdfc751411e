/*
 * ButterKnife entry point that binds the views and click handlers of AudioReadingFileActivity;
 * bind passes all three arguments unchanged to createUnbinder.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Delegates to AudioReadingFileActivity_ViewBinding, which is returned as the Unbinder.
 */
public final class AudioReadingFileActivity_ViewBinder implements ViewBinder<AudioReadingFileActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioReadingFileActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  /**
   * Each call builds a new binding for the given target and source.
   */
  public Unbinder createUnbinder(Finder finder, AudioReadingFileActivity target, Object source) {
    return new AudioReadingFileActivity_ViewBinding<>(target, finder, source);
  }
}
