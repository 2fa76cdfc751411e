/*
 * Butter Knife binder that creates an AudioReadingSaveActivity_ViewBinding for the target activity
 * and returns it as the Unbinder.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioReadingSaveActivity_ViewBinder implements ViewBinder<AudioReadingSaveActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioReadingSaveActivity target, Object source) {
    return new AudioReadingSaveActivity_ViewBinding<>(target, finder, source);
  }
}
