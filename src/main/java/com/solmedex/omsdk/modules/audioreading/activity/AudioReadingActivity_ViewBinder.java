/*
 * Supplies ButterKnife's ViewBinder for AudioReadingActivity: bind casts the untyped target and
 * hands it, the finder and the source to a new AudioReadingActivity_ViewBinding, which is returned
 * as the Unbinder the caller keeps to release the bindings.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife view binder for AudioReadingActivity. Binding is delegated to
 * AudioReadingActivity_ViewBinding.
 */
public final class AudioReadingActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // A target that is not an AudioReadingActivity fails here with a ClassCastException.
    return createUnbinder(finder, (AudioReadingActivity)target, source);
  }

  public Unbinder createUnbinder(Finder finder, AudioReadingActivity target, Object source) {
    return new AudioReadingActivity_ViewBinding<AudioReadingActivity>(target, finder, source);
  }
}
