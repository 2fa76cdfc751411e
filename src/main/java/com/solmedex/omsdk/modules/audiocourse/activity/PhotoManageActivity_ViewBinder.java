/*
 * Butter Knife binder that builds a PhotoManageActivity_ViewBinding for the given activity,
 * binding its @BindView fields and @OnClick handler from the source.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public final class PhotoManageActivity_ViewBinder implements ViewBinder<PhotoManageActivity> {
  @Override
  public Unbinder bind(final Finder finder, final PhotoManageActivity target, Object source) {
    return new PhotoManageActivity_ViewBinding<>(target, finder, source);
  }
}
