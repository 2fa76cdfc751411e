/*
 * Butter Knife view binder for AudioCourseMakeActivity: bind hands its arguments unchanged to
 * bindActivity.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioCourseMakeActivity_ViewBinder
        implements ViewBinder<AudioCourseMakeActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioCourseMakeActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, AudioCourseMakeActivity target, Object source) {
    // The returned binding is the Unbinder the caller uses to release the bound views later.
    return new AudioCourseMakeActivity_ViewBinding<>(target, finder, source);
  }
}
