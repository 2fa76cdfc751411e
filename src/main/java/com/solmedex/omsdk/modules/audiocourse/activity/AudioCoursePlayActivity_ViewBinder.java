/*
 * Butter Knife view binder for AudioCoursePlayActivity: bind hands its arguments unchanged to
 * bindActivity.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioCoursePlayActivity_ViewBinder
        implements ViewBinder<AudioCoursePlayActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioCoursePlayActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, AudioCoursePlayActivity target, Object source) {
    // The returned binding is the Unbinder the caller uses to release the bound views later.
    return new AudioCoursePlayActivity_ViewBinding<>(target, finder, source);
  }
}
