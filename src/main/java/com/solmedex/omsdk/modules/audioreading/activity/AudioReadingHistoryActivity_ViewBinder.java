/*
 * Butter Knife binder that creates an AudioReadingHistoryActivity_ViewBinding for the target
 * activity and returns it as the Unbinder.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioReadingHistoryActivity_ViewBinder implements ViewBinder<AudioReadingHistoryActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioReadingHistoryActivity target, Object source) {
    return new AudioReadingHistoryActivity_ViewBinding<>(target, finder, source);
  }
}
