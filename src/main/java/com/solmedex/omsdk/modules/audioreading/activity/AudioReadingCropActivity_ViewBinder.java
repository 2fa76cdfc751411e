/*
 * Gives ButterKnife a binder that builds an AudioReadingCropActivity_ViewBinding for the target
 * activity, finder and view source.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioReadingCropActivity_ViewBinder implements ViewBinder<AudioReadingCropActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioReadingCropActivity target, Object source) {
    return new AudioReadingCropActivity_ViewBinding<>(target, finder, source);
  }
}
