/*
 * Connects ButterKnife to PhotoPickActivity: bind wraps the target, finder and source in a
 * PhotoPickActivity_ViewBinding, which the caller later uses to unbind.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PhotoPickActivity_ViewBinder implements ViewBinder<PhotoPickActivity> {
  @Override
  public Unbinder bind(final Finder finder, final PhotoPickActivity target, Object source) {
    return new PhotoPickActivity_ViewBinding<>(target, finder, source);
  }
}
