/*
 * Butter Knife view binder for AudioCourseSaveActivity: bind hands its arguments unchanged to
 * bindActivity.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AudioCourseSaveActivity_ViewBinder
        implements ViewBinder<AudioCourseSaveActivity> {
  @Override
  public Unbinder bind(Finder finder, AudioCourseSaveActivity target, Object source) {
    return bindActivity(finder, target, source);
  }

  public Unbinder bindActivity(Finder finder, AudioCourseSaveActivity target, Object source) {
    // The returned binding is the Unbinder the caller uses to release the bound views later.
    return new AudioCourseSaveActivity_ViewBinding<>(target, finder, source);
  }
}
